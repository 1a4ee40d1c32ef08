/*
 * Settings screen that loads preferences from an XML resource and places them in a layout with an
 * ad container above them. onCreate records the package name and the longer screen dimension, then
 * calls setupContent. setupContent first fills the container with an AppBrain banner and swaps in
 * an AdMob banner once that banner loads. The pause, resume and destroy callbacks pass the
 * activity lifecycle to the AdMob view when it exists.
 */
package com.zaldavia.wallpapers;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zaldavia.wallpapers.common.WallpaperUtils;

public class AppSetting extends AppCompatDelegateActivity {

    String packageName;

    private AdView adView;
    int screenSize = 800;

    protected void setupContent() {
        addPreferencesFromResource(R.xml.settings);
        // With false, the XML defaults are applied only if they have not been set before, so later
        // visits do not overwrite values the user already chose.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);

        setContentView(R.layout.adview_banners);
        //  invoke AppBrain banner ad
        AppBrainBanner appBrainAd = new AppBrainBanner(this);
        final LinearLayout adLayout = findViewById(R.id.ad_top_settings);
        adLayout.removeAllViews();
        adLayout.addView(appBrainAd);

        adView = new AdView(AppSetting.this);
        adView.setAdUnitId(WallpaperUtils.bannerAdUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(WallpaperUtils.secretKey)
                .build();
        adView.loadAd(adRequest);
        // The container is cleared only after a successful load. If the AdMob request fails, the
        // AppBrain banner stays visible.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLayout.removeAllViews();
                adLayout.addView(adView);
            }
        });
    }

    @Override
    public void onActivityResult(int request, int result, Intent i) {
        super.onActivityResult(request, result, i);
        switch (request) {
            case 0:
                if (i != null) {
                    i.getData();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        packageName = getPackageName();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Keeps the larger of height and width. For example, a 1080x1920 display gives 1920 in
        // either orientation.
        screenSize = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;

        setupContent();
    }

    @Override
    public void onDestroy() {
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
