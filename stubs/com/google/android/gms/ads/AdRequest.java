// Stand-in for the AdMob ad request (com.google.android.gms.ads.AdRequest), not the real library.
// Built with AdRequest.Builder and passed to loadAd; the stand-in serves no ads, so it carries
// nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            // Every load of the stand-in behaves like a test load, so the id changes nothing.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
