/*
 * Checks the favorite and history lists reached from the navigation drawer against
 * FavoriteHistoryStore. Both list fragments are found by tag, "favorite" or "history", and use the
 * same view ids for their list and empty view. Favoriting in a gallery detail adds one row.
 * Opening that row starts FavoriteDetail for a result, and passing its result back to the main
 * activity empties the list again. Viewing two pages records two history entries.
 */
package com.zaldavia.wallpapers.gallery;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldavia.wallpapers.DrawerTest;
import com.zaldavia.wallpapers.Launch;
import com.zaldavia.wallpapers.MainActivity;
import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.datamode.ImageParcel;
import com.zaldavia.wallpapers.favorite.FavoriteDetail;
import com.zaldavia.wallpapers.photoview.PhotoPageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import tr.xip.errorview.ErrorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoriteHistoryListTest {
    @Rule
    public final ExternalResource server = GalleryTest.pictureServer();

    private static RecyclerView list(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.favorite_recycleView);
    }

    private static ErrorView empty(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.favorite_error);
    }

    /**
     * The pager also keeps neighbouring pages as children. Only the page whose x equals the
     * pager's scroll offset is on screen, and the wait is for that page to load.
     */
    private static void awaitLoaded(android.app.Activity detail) throws InterruptedException {
        ViewPager pager = detail.findViewById(R.id.viewpager);
        GalleryTest.await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getX() == pager.getScrollX() && ((PhotoPageView) pager.getChildAt(i)).isImageLoaded()) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void tapFavorite(android.app.Activity detail) {
        GalleryTest.actionBarMenu(detail).performIdentifierAction(R.id.menu_favorite, 0);
    }

    @Test
    public void favoritesListFollowsTheStoreAndReloadsAfterAChangeInTheDetail() throws Exception {
        MainActivity activity = Launch.main().get();
        DrawerTest.select(activity, R.id.nav_favorite);
        // With nothing stored, the empty view appears with its message.
        GalleryTest.await(() -> empty(activity, "favorite").isShown());
        assertEquals("Nothing in Favorite.", ((TextView) empty(activity, "favorite").getChildAt(0)).getText().toString());

        DrawerTest.select(activity, R.id.nav_gallery);
        GalleryPhotoDetail detail = GalleryTest.openDetail(GalleryTest.tapTile(activity, 1, 3));
        awaitLoaded(detail);
        tapFavorite(detail);
        DrawerTest.select(activity, R.id.nav_favorite);
        RecyclerView favorites = list(activity, "favorite");
        // Both the adapter count and the bound child count must reach 1 before the row can be
        // clicked.
        GalleryTest.await(() -> favorites.getAdapter().getItemCount() == 1 && favorites.getChildCount() == 1);
        // The empty view is hidden while the list has items.
        assertTrue(!empty(activity, "favorite").isShown());

        favorites.getChildAt(0).performClick();
        // The row starts its detail for a result. The parcel's name is FAVORITE and its position
        // is that of the clicked row.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageParcel parcel = open.getParcelableExtra("values");
        assertEquals("FAVORITE", parcel.getName());
        assertEquals(0, parcel.getPosition());
        FavoriteDetail favorite = Robolectric.buildActivity(FavoriteDetail.class, open).setup().get();
        awaitLoaded(favorite);
        // The favorite is removed from inside FavoriteDetail this time.
        tapFavorite(favorite);
        ShadowActivity shadow = shadowOf(favorite);
        // The main activity only learns of the change when the detail's result code and intent are
        // delivered back to it, so the list is only checked after this.
        shadowOf(activity).receiveResult(open, shadow.getResultCode(), shadow.getResultIntent());
        GalleryTest.await(() -> favorites.getAdapter().getItemCount() == 0 && empty(activity, "favorite").isShown());
    }

    @Test
    public void historyListsEveryViewedPicture() throws Exception {
        MainActivity activity = Launch.main().get();
        GalleryPhotoDetail detail = GalleryTest.openDetail(GalleryTest.tapTile(activity, 2, 0));
        awaitLoaded(detail);
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        awaitLoaded(detail);
        DrawerTest.select(activity, R.id.nav_history);
        RecyclerView history = list(activity, "history");
        // Each loaded page adds one history entry, so two pages give a count of 2.
        GalleryTest.await(() -> history.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, empty(activity, "history").getVisibility());
    }
}
