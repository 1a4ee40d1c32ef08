/*
 * Fixed wallpaper categories, each with a label and an id from 1000 up; the index is id minus
 * 1000, so TOP_CHARTS is 0, CAT 1, DOG 2, OTHER 3. The static block fills byIndex after all
 * constants exist, so fromIndex turns a stored index back into its category.
 */
package com.zaldavia.wallpapers.datamode;

import android.util.SparseArray;

public enum ImageCategory {
    TOP_CHARTS("Top Charts", 1000),
    CAT("Cat", 1001),
    DOG("Dog", 1002),
    OTHER("Other", 1003);

    private static SparseArray<ImageCategory> byIndex = new SparseArray<>();

    public static int count = ImageCategory.values().length;

    static {
        for (ImageCategory cat : ImageCategory.values()) {
            byIndex.put(cat.getIndex(), cat);
        }
    }


    private String label;
    private int id;
    private int index;

    ImageCategory(String label, int id) {
        this.label = label;
        this.id = id;
        this.index = id - 1000;
    }

    /**
     * Returns null for any index without a category, such as 4 or -1.
     */
    public static ImageCategory fromIndex(int index) {
        return byIndex.get(index);
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }
}
