/*
 * Tests drawer navigation on a MainActivity from Launch.main. Switching tabs keeps one fragment
 * per tag, hides the others and sets the title. The chosen tab survives a fresh launch, which then
 * creates only that tab's fragment. Back closes an open drawer first and finishes the activity
 * only on the next press.
 */
package com.zaldavia.wallpapers;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.zaldavia.wallpapers.favorite.FavoriteFragment;
import com.zaldavia.wallpapers.history.HistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Unlike BillingTest.tap, this idles the main looper afterwards so fragment transactions have
     * been applied before any check.
     */
    public static void select(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsKeepOneInstanceAndTheChosenTabIsRestored() throws Exception {
        MainActivity activity = Launch.main().get();
        select(activity, R.id.nav_favorite);
        Fragment favorite = activity.getSupportFragmentManager().findFragmentByTag("favorite");
        assertTrue(favorite instanceof FavoriteFragment && favorite.isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("gallery").isHidden());
        assertEquals("Favorite", activity.getTitle().toString());
        select(activity, R.id.nav_history);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("history") instanceof HistoryFragment);
        assertEquals("History", activity.getTitle().toString());
        select(activity, R.id.nav_favorite);
        // assertSame proves that choosing the tab again reuses the existing fragment instead of
        // adding another.
        assertSame(favorite, activity.getSupportFragmentManager().findFragmentByTag("favorite"));
        assertTrue(favorite.isVisible());

        // The launch has no saved Bundle yet still opens on Favorite, so the choice is kept
        // outside instance state, and no gallery fragment is created.
        MainActivity restarted = Launch.main().get();
        assertEquals("Favorite", restarted.getTitle().toString());
        assertTrue(restarted.getSupportFragmentManager().findFragmentByTag("favorite").isVisible());
        assertEquals(null, restarted.getSupportFragmentManager().findFragmentByTag("gallery"));
    }

    @Test
    public void backClosesAnOpenDrawer() throws Exception {
        MainActivity activity = Launch.main().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // 60 frames of 16 ms cover about a second of the close animation, and computeScroll moves
        // the drawer's scroller each frame.
        for (int frame = 0; frame < 60; frame++) { // frames of the closing slide
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back reaches the activity and finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
