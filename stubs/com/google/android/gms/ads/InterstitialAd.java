// Stand-in for the AdMob full-screen ad (com.google.android.gms.ads.InterstitialAd), not the real
// library. loadAd makes it loaded at once; show counts the show (getShowCount, for tests) and uses
// the loaded ad up, so isLoaded is false until the next loadAd.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private boolean loaded;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ads are fetched, so the unit id is not used.
    }

    /**
     * Loaded at once even without an ad unit id, where the real ad throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            showCount++;
            loaded = false;
        }
    }

    /** How many times show has shown a loaded ad. */
    public int getShowCount() {
        return showCount;
    }
}
