// Stand-in for the AppBrain interstitial builder, not the real library. Kept under the short names
// the app calls: g_2.a() makes one, and b(Context) shows the interstitial, which here only counts
// the show (getShowCount, for tests).
package com.appbrain;

import android.content.Context;

public final class g_2 {

    private int showCount;

    private g_2() {
    }

    public static g_2 a() {
        return new g_2();
    }

    public void b(Context context) {
        showCount++;
    }

    /** How many times b has been called. */
    public int getShowCount() {
        return showCount;
    }
}
