/*
 * Keeps two string-keyed maps of ImageItem, favorites and history, in memory and stores each one
 * as pretty-printed JSON in a private SharedPreferences file. init or ensureInstance creates the
 * single instance, and its constructor loads both maps. getInstance only returns what was already
 * created, so it yields null before then. Every add or remove rewrites the whole affected map
 * under its key. The same preferences file also holds plain int values through the two preference
 * helpers.
 */
package com.zaldavia.wallpapers.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaldavia.wallpapers.datamode.ImageItem;

import java.lang.reflect.Type;
import java.util.HashMap;

public class FavoriteHistoryStore {
    private static final String TAG = FavoriteHistoryStore.class.getName();

    private static FavoriteHistoryStore instance = null;
    /**
     * These maps are static but are filled by the constructor, so they are set only once an
     * instance exists.
     */
    private static HashMap<String,ImageItem> favorites;
    private static HashMap<String,ImageItem> histories;

    private SharedPreferences prefs;
    private Gson gson;

    private FavoriteHistoryStore (Context context) {
        prefs = context.getSharedPreferences("Animal_Wallpaper", Context.MODE_PRIVATE);
        gson = new GsonBuilder().setPrettyPrinting().create();
        loadFavorites();

        loadHistory();
    }

    public static FavoriteHistoryStore getInstance() {

        return instance;
    }

    public static FavoriteHistoryStore ensureInstance(Context ctx) {

        FavoriteHistoryStore.init(ctx);
        return instance;
    }

    // This method must be called before getInstance()
    public static synchronized void init(Context ctx) {
        // Because the method is synchronized, concurrent first calls still build only one
        // instance; later calls ignore the context they pass.
        if (instance == null) {
            instance = new FavoriteHistoryStore(ctx);
        }
    }

    private void loadFavorites() {
        if(prefs.contains("Favorite")) {
            String jsonString = prefs.getString("Favorite", null);
            Type type = new TypeToken<HashMap<String, ImageItem>>(){}.getType();
            // Rebuilds the map from the JSON written by saveMap; the TypeToken keeps the generic
            // key and value types for Gson.
            favorites = gson.fromJson(jsonString, type);
        } else {
            favorites = new HashMap<String, ImageItem>();
        }
    }

    private void loadHistory() {
        if(prefs.contains("History")) {
            String jsonString = prefs.getString("History", null);
            Type type = new TypeToken<HashMap<String, ImageItem>>(){}.getType();
            histories = gson.fromJson(jsonString, type);
        } else {
            histories = new HashMap<String, ImageItem>();
        }
    }



    private void saveMap(String key, HashMap<String,ImageItem> map) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, gson.toJson(map));
        // apply updates memory at once and writes to disk in the background, so callers are not
        // blocked.
        e.apply();
    }

    public int getPreferenceInt (String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putPreferenceInt (String key, int value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt(key, value);
        e.apply();
    }

    public void addFavorite(String key, ImageItem item) {
        favorites.put(key, item);

        saveMap("Favorite", favorites);
    }

    public void removeFavorite(String key) {
        favorites.remove(key);

        saveMap("Favorite", favorites);
    }

    /**
     * This returns the live map, not a copy, so changes made through it are persisted only when a
     * later add or remove saves the map.
     */
    public HashMap<String,ImageItem> getFavorites() {
        return favorites;
    }

    public boolean isFavorite(String key) {
        return favorites.containsKey(key);
    }

    public void addHistory(String key, ImageItem item) {
        histories.put(key, item);

        saveMap("History", histories);
    }

    public HashMap<String,ImageItem> getHistory() {
        return histories;
    }

    @Override
    public String toString() {
        // Shows the raw stored JSON, and a key that was never saved prints as null.
        return "Favorites: " + prefs.getString("Favorite", null) + " Histories: " + prefs.getString("History", null);
    }



}
