// Stand-in for the AdMob banner view (com.google.android.gms.ads.AdView), not the real library.
// A FrameLayout that serves no ads and shows only a plain placeholder (a grey 50dp box reading "Ad"):
// loadAd reports a successful load to its listener on the main thread, so callers put it into their
// ad slot as they would a loaded banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    private final Runnable deliverLoaded = new Runnable() {
        @Override
        public void run() {
            // The listener is read when the load completes, so one set after loadAd is called
            // still hears about it.
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };

    public AdView(Context context) {
        super(context);
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (50 * getResources().getDisplayMetrics().density)));
    }

    public void setAdUnitId(String adUnitId) {
        // No ads are fetched, so the unit id is not used.
    }

    public void setAdSize(AdSize adSize) {
        // Nothing is drawn, so the size is not used.
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Always reports a load, even when no ad unit id or size was set, where the real AdView throws
     * IllegalStateException if those are missing at loadAd.
     */
    public void loadAd(AdRequest request) {
        mainHandler.post(deliverLoaded);
    }

    public void pause() {
        // Nothing refreshes in the stand-in, so there is nothing to stop.
    }

    public void resume() {
        // See pause.
    }

    public void destroy() {
        // A load still pending is not reported after destroy.
        mainHandler.removeCallbacks(deliverLoaded);
        adListener = null;
    }
}
