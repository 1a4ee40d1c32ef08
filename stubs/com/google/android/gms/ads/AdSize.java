// Stand-in for the AdMob banner size (com.google.android.gms.ads.AdSize), not the real library.
// Only the SMART_BANNER constant the app passes to AdView.setAdSize.
package com.google.android.gms.ads;

public final class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
