/*
 * Checks that each of the drawer's developer, share and rate items starts its own intent.
 * Developer views the store developer page. Share opens a chooser titled with the app name that
 * wraps a send of the app's store link. Rate views that same store link.
 */
package com.zaldavia.wallpapers;

import android.content.Intent;

import com.zaldavia.wallpapers.common.WallpaperUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerLinksTest {
    @Test
    public void developerPageShareAndRateStartTheirIntents() throws Exception {
        MainActivity activity = Launch.main().get();
        ShadowActivity shadow = shadowOf(activity);
        String appName = activity.getString(R.string.app_name);
        // The expected link is built from the package name written out here, so renaming the
        // package changes what the test expects.
        String storeLink = WallpaperUtils.storeAppUrl + "com.zaldavia.wallpapers";

        // tap runs the menu action without idling the looper, and each started intent is read
        // right after its tap.
        BillingTest.tap(activity, R.id.nav_developer);
        Intent developer = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, developer.getAction());
        assertEquals(WallpaperUtils.storeDevUrl + WallpaperUtils.appId, developer.getDataString());

        BillingTest.tap(activity, R.id.nav_share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(appName, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(storeLink, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(appName, share.getStringExtra(Intent.EXTRA_SUBJECT));

        BillingTest.tap(activity, R.id.nav_like);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storeLink, rate.getDataString());
    }
}
