/*
 * Reads either the favorites or the history from FavoriteHistoryStore on a background thread,
 * depending on the filter string, and flattens the stored map of items into a list.
 */
package com.zaldavia.wallpapers.favorite;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zaldavia.wallpapers.common.FavoriteHistoryStore;
import com.zaldavia.wallpapers.datamode.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FavoriteLoader extends AsyncTaskLoader<ArrayList<ImageItem>> {

    private String filter;

    public FavoriteLoader(Context context, String filter){
        super(context);
        this.filter = filter;
    }
    @Override
    public ArrayList<ImageItem> loadInBackground() {
        return loadFavorites();
    }

    public ArrayList<ImageItem> loadFavorites() {
        HashMap<String, ImageItem> values;
        // Only "FAVORITE" selects favorites; any other key selects history. A null filter makes
        // the string switch throw.
        switch (filter){
            case "FAVORITE":
                values = FavoriteHistoryStore.ensureInstance(getContext()).getFavorites();
                break;
            default:
                values = FavoriteHistoryStore.ensureInstance(getContext()).getHistory();
                break;
        }

        // Stays null when the store returns null, which the adapter treats as empty. The order
        // follows HashMap iteration, not insertion, so the grid order need not match the order in
        // which items were saved.
        ArrayList<ImageItem> items = null;
        if(values!=null){
            int size = values.size();
            items = new ArrayList<>(size);
            Set<String> keySet = values.keySet();
            for (String key: keySet) {
                items.add(values.get(key));
            }
        }
        return items;
    }
}
