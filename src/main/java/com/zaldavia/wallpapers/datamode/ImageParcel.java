/*
 * A named, positioned list of ImageItem objects that can be passed through a Parcel. writeToParcel
 * writes position, name and then the typed item list, and the private Parcel constructor reads
 * them in that same order through CREATOR. items stays null until setItems is called unless the
 * object came from a parcel.
 */
package com.zaldavia.wallpapers.datamode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImageParcel implements Parcelable {
    private ArrayList<ImageItem> items;
    private String name;
    private int position;


    /**
     * Leaves name and items null and position 0.
     */
    public ImageParcel() {
    }

    public ImageParcel(int position, String name) {
        this.position = position;
        this.name = name;
    }

    /**
     * position stays 0 until setPosition is called.
     */
    public ImageParcel(String name) {
        this.name = name;
    }

    private ImageParcel(Parcel in) {
        position = in.readInt();
        name = in.readString();
        // A new list is created before reading, so items is never null after unparceling, even if
        // it was null when written.
        items = new ArrayList<>();
        in.readTypedList(items, ImageItem.CREATOR);
    }

    public static final Creator<ImageParcel> CREATOR = new Creator<ImageParcel>() {
        @Override
        public ImageParcel createFromParcel(Parcel in) {
            return new ImageParcel(in);
        }

        @Override
        public ImageParcel[] newArray(int size) {
            return new ImageParcel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    public void setItems(ArrayList<ImageItem> items) {
        this.items = items;
    }

    public ArrayList<ImageItem> getItems() {
        return items;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match the private Parcel constructor.
        parcel.writeInt(position);
        parcel.writeString(name);
        parcel.writeTypedList(items);
    }
}
