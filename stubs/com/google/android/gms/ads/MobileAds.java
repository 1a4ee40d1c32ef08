// Stand-in for the AdMob SDK entry point (com.google.android.gms.ads.MobileAds), not the real
// library. initialize does nothing, as the stand-in ads need no setup.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
