// Stand-in for the AdMob ad event listener (com.google.android.gms.ads.AdListener), not the real
// library. Callers override the events they care about; the default does nothing.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded, where the real listener also has events such as onAdFailedToLoad, onAdOpened
 * and onAdClosed.
 */
public abstract class AdListener {

    /** Called on the main thread once an ad has loaded. */
    public void onAdLoaded() {
    }
}
