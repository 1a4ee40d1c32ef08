/*
 * Creates a smart-banner AdView when loadData runs, requests an ad, and adds the view to the
 * layout's container only after an ad has loaded, so an empty banner never takes space; the pause,
 * resume and destroy overrides pass the fragment lifecycle on to that view.
 */
package com.zaldavia.wallpapers.ad;

import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zaldavia.wallpapers.App;
import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.LazyFragment;
import com.zaldavia.wallpapers.common.WallpaperUtils;

public class AdFragment extends LazyFragment {

    // 广告
    private AdView adView;
    private FrameLayout adContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.ad_fragment;
    }

    @Override
    protected void initViews() {
        adContainer = findView(R.id.ad_fragment);
    }

    @Override
    protected void loadData() {
        adView = new AdView(App.getContext());
        adView.setAdUnitId(WallpaperUtils.bannerAdUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(WallpaperUtils.secretKey)
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing first keeps a single banner in the container even if loadData runs
                // again and a second AdView loads.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });
    }

    @Override
    public void onDestroy() {
        // adView stays null until loadData has run, hence the same guard in each lifecycle method.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
