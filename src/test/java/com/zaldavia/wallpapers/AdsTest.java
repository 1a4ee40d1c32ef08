/*
 * Tests, under Robolectric, where ads appear and how often interstitials show, starting
 * MainActivity through Launch.main as a user who has not removed ads. The checks cover the main
 * screen's banner, a banner that is not doubled on recreation, the settings screen's AdView, and
 * interstitials paced to one a minute with AdMob first, AppBrain after, and none once removeAds is
 * set.
 */
package com.zaldavia.wallpapers;

import android.os.Bundle;
import android.view.ViewGroup;

import com.appbrain.g_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void theMainScreenShowsTheBannerInItsAdSlot() throws Exception {
        MainActivity activity = Launch.main().get();
        ViewGroup slot = activity.findViewById(R.id.ad_content_main);
        ViewGroup banner = slot.findViewById(R.id.ad_fragment);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aRecreatedMainScreenKeepsOneBanner() throws Exception {
        Bundle saved = new Bundle();
        // Saves the first instance's state and launches a second activity from it, as after a
        // rotation.
        Launch.main().saveInstanceState(saved);
        ViewGroup slot = Launch.main(saved).get().findViewById(R.id.ad_content_main);
        assertEquals(1, slot.getChildCount());
    }

    @Test
    public void settingsReplaceTheAppBrainBannerWithTheLoadedAdView() {
        AppSetting settings = Robolectric.buildActivity(AppSetting.class).setup().get();
        // Runs posted main-thread work so the slot holds what the settings screen placed there.
        ShadowLooper.idleMainLooper();
        ViewGroup slot = settings.findViewById(R.id.ad_top_settings);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
    }

    @Test
    public void tileTapsShowOneInterstitialAMinuteAndNoneOnceAdsAreRemoved() throws Exception {
        MainActivity activity = Launch.main().get();
        InterstitialAd adMob = MainActivity.interstitialAd;
        g_2 appBrain = MainActivity.appBrainInterstitial;
        MainActivity.showInterstitialIfDue(activity);
        // This second call falls within the same minute, so it shows nothing.
        MainActivity.showInterstitialIfDue(activity);
        assertEquals(1, adMob.getShowCount());
        assertEquals(0, appBrain.getShowCount());
        // A minute later AdMob's ad is used up, so AppBrain's shows.
        MainActivity.lastAdShownTime -= 60001;
        MainActivity.showInterstitialIfDue(activity);
        assertEquals(1, appBrain.getShowCount());

        activity.prefs.edit().putBoolean("removeAds", true).commit();
        MainActivity next = Launch.main().get();
        // AdMob's ad is loaded again, so a count still at 1 shows that removeAds blocked it, not
        // that the ad was used up.
        adMob.loadAd(new AdRequest.Builder().build());
        MainActivity.showInterstitialIfDue(next);
        assertEquals(1, adMob.getShowCount());
        assertEquals(1, appBrain.getShowCount());
    }
}
