/*
 * One wallpaper entry with a popularity score, a category id, a main URL and a backup URL,
 * parcelable so it can travel inside an ImageParcel. writeToParcel writes hot, category, url and
 * url2 in that order, and the Parcel constructor reads them back in the same order; changing one
 * side alone would shift every field.
 */
package com.zaldavia.wallpapers.datamode;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {
    private int hot;
    private int category;
    private String url;
    private String url2;

    public ImageItem(int hot, int category, String url, String url2) {
        this.hot = hot;
        this.category = category;
        this.url = url;
        this.url2 = url2;
    }

    protected ImageItem(Parcel in) {
        hot = in.readInt();
        category = in.readInt();
        url = in.readString();
        url2 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBackupUrl() {
        return url2;
    }

    /**
     * Holds an ImageCategory id such as 1001, not an index; ImageRepository matches it against
     * getId().
     */
    public int getCategoryId() {
        return category;
    }

    /**
     * Used as the sort key for top charts, highest first.
     */
    public int getHot() {
        return hot;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(hot);
        parcel.writeInt(category);
        parcel.writeString(url);
        parcel.writeString(url2);
    }
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
