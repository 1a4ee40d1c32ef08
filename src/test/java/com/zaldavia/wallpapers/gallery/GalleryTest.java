/*
 * Tests the gallery tabs against the PictureServer and holds the helpers that other screen tests
 * reuse. pictureServer gives a JUnit rule that starts the server before each test and stops it
 * after. await polls a condition while running the main looper. tapTile shows a tab, waits for its
 * tile and returns the started intent, which openDetail turns into a running GalleryPhotoDetail,
 * so the usual sequence is tapTile then openDetail. PictureServer.failing makes matching requests
 * return an error status, and failing(null, 0) clears it.
 */
package com.zaldavia.wallpapers.gallery;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldavia.pictureserver.PictureServer;
import com.zaldavia.wallpapers.Launch;
import com.zaldavia.wallpapers.MainActivity;
import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.FavoriteHistoryStore;
import com.zaldavia.wallpapers.datamode.ImageItem;
import com.zaldavia.wallpapers.datamode.ImageParcel;
import com.zaldavia.wallpapers.photoview.PhotoPageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.function.BooleanSupplier;

import tr.xip.errorview.ErrorView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    @Rule
    public final ExternalResource server = pictureServer();

    /** Runs the picture server replacement around each test. */
    public static ExternalResource pictureServer() {
        // ExternalResource runs before() ahead of each test and after() once the test ends, even
        // when it fails.
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                PictureServer.start();
            }

            @Override
            protected void after() {
                try {
                    PictureServer.stop();
                } catch (java.io.IOException e) {
                    // after() cannot throw checked exceptions, so a failed stop is turned into an
                    // AssertionError and still fails the test.
                    throw new AssertionError(e);
                }
            }
        };
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of 25 ms each, about ten seconds. Each round runs the main looper's
        // queued tasks and then sleeps so background work can post its results.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so it counts even if it turns true
        // during the last round.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<index>", so this
     * finds the tab's fragment inside the gallery fragment.
     */
    private static Fragment tab(MainActivity activity, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("gallery").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_paper + ":" + index);
    }

    /** Shows the tab, waits for its grid to fill and taps the tile; returns the intent it starts. */
    public static Intent tapTile(MainActivity activity, int tab, int position) throws Exception {
        ((ViewPager) activity.findViewById(R.id.view_paper)).setCurrentItem(tab);
        // Selecting the tab first gives that fragment a view to search.
        RecyclerView grid = tab(activity, tab).getView().findViewById(R.id.recyclerview);
        // The item count alone is not enough; the tile at that position must also be bound to a
        // view before it can be clicked.
        await(() -> grid.getAdapter().getItemCount() > position && grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The action bar's menu, which the activity's onCreateOptionsMenu filled. */
    public static Menu actionBarMenu(Activity activity) {
        // The app bar is a Toolbar under appcompat's action_bar id, and its menu holds the items
        // created for the activity.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private static ImageParcel parcel(Intent intent) {
        return intent.getParcelableExtra("values");
    }

    /** Opens the screen that a tile's tap started. */
    public static GalleryPhotoDetail openDetail(Intent intent) {
        // The intent must target GalleryPhotoDetail before the screen is built from it.
        assertEquals(GalleryPhotoDetail.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryPhotoDetail.class, intent).setup().get();
    }

    @Test
    public void topChartsTabShowsTheHottestPicturesFirst() throws Exception {
        MainActivity activity = Launch.main().get();
        RecyclerView grid = tab(activity, 0).getView().findViewById(R.id.recyclerview);
        // The first tile is tapped only after its drawee shows an image.
        await(() -> grid.getChildCount() > 0
                && ((GenericDraweeHierarchy) ((SimpleDraweeView) grid.getChildAt(0)).getHierarchy()).hasImage());
        List<ImageItem> items = parcel(tapTile(activity, 0, 0)).getItems();
        // The detail receives all 15 pictures of the tab, sorted by descending hot count, with
        // 9031 first.
        assertEquals(15, items.size());
        for (int i = 1; i < items.size(); i++) {
            assertTrue(items.get(i - 1).getHot() >= items.get(i).getHot());
        }
        assertEquals(9031, items.get(0).getHot());
    }

    @Test
    public void categoryTabListsOnlyItsCategory() throws Exception {
        ImageParcel parcel = parcel(tapTile(Launch.main().get(), 2, 0));
        // 0: the intent carries no file descriptors.
        assertEquals(0, parcel.describeContents());
        // Tab 2 holds 5 pictures, all with category 1002.
        assertEquals(5, parcel.getItems().size());
        for (ImageItem item : parcel.getItems()) {
            assertEquals(1002, item.getCategoryId());
        }
    }

    @Test
    public void serverErrorShowsErrorViewAndRetryLoads() throws Exception {
        // Status 500 on the data file makes the first tab show its error view.
        PictureServer.failing("kkpicture/picdata.json", 500);
        MainActivity activity = Launch.main().get();
        ErrorView error = tab(activity, 0).getView().findViewById(R.id.gallery_error);
        RecyclerView grid = tab(activity, 0).getView().findViewById(R.id.recyclerview);
        await(() -> error.isShown());
        assertEquals("Server Exception", ((TextView) error.getChildAt(0)).getText().toString());
        PictureServer.failing(null, 0);
        // The error view's third child is clicked to retry after the failure is cleared.
        error.getChildAt(2).performClick();
        // Advancing the main looper by a second lets work that the click scheduled with a delay
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> grid.getAdapter().getItemCount() == 15 && !error.isShown());
    }

    @Test
    public void tappedTileOpensTheDetailThatRecordsTheLoadedPicture() throws Exception {
        Intent intent = tapTile(Launch.main().get(), 2, 2);
        GalleryPhotoDetail detail = openDetail(intent);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // The detail title is the tapped picture's category, and the pager opens on the tapped
        // position 2.
        assertEquals("Dog", detail.getSupportActionBar().getTitle());
        assertEquals(2, pager.getCurrentItem());
        ImageItem item = parcel(intent).getItems().get(2);
        FloatingActionButton fab = detail.findViewById(R.id.fab_menu);
        // The wait covers the history entry, the end of the floating button's animation and at
        // least one view request for that file.
        await(() -> FavoriteHistoryStore.getInstance().getHistory().containsKey(item.getUrl())
                && fab.getAnimation() == null && PictureServer.calls("view.php", "dog_00039619.jpg") > 0);
        // After everything has settled the view is recorded exactly once.
        assertEquals(1, PictureServer.calls("view.php", "dog_00039619.jpg"));
    }

    @Test
    public void failingLargePictureLoadsFromTheMirror() throws Exception {
        // A 404 on large pictures makes the page load the 60-pixel-wide picture from the other
        // source.
        PictureServer.failing("large/", 404);
        GalleryPhotoDetail detail = openDetail(tapTile(Launch.main().get(), 1, 0));
        PhotoPageView page = (PhotoPageView) ((ViewPager) detail.findViewById(R.id.viewpager)).getChildAt(0);
        await(() -> page.isImageLoaded());
        assertEquals(60, page.getCurrentBitmap().getWidth());
    }

    @Test
    public void pageWithoutAnyPictureStaysLoadingAndOutOfHistory() throws Exception {
        PictureServer.failing(".jpg", 404);
        GalleryPhotoDetail detail = openDetail(tapTile(Launch.main().get(), 1, 0));
        // The loop idles for a fixed second without a condition, because nothing is expected to
        // arrive.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertFalse(((PhotoPageView) ((ViewPager) detail.findViewById(R.id.viewpager)).getChildAt(0)).isImageLoaded());
        // The floating button's animation is still set because no picture ever loaded.
        assertNotNull(detail.findViewById(R.id.fab_menu).getAnimation());
        assertTrue(FavoriteHistoryStore.getInstance().getHistory().isEmpty());
        // Favoriting with no loaded picture shows the network failure toast and stores nothing.
        actionBarMenu(detail).performIdentifierAction(R.id.menu_favorite, 0);
        await(() -> ShadowToast.showedToast("Picture collection failure, Check your network."));
        assertTrue(FavoriteHistoryStore.getInstance().getFavorites().isEmpty());
    }
}
