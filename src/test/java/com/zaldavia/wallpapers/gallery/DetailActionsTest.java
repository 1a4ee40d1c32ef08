/*
 * Covers the picture detail screen's actions in Robolectric: toggling a favorite, downloading
 * under the storage permission, reporting a failed write and setting the wallpaper. Before each
 * test the PictureServer rule is running, the main screen opens, tile 0 of tab 1 is tapped and its
 * detail opens. Setup then waits until the first page reports its image loaded, because the
 * actions work on that page's picture. The helpers reach the action bar menu through GalleryTest,
 * and each action is triggered by its menu id or button id.
 */
package com.zaldavia.wallpapers.gallery;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.zaldavia.wallpapers.Launch;
import com.zaldavia.wallpapers.R;
import com.zaldavia.wallpapers.common.FavoriteHistoryStore;
import com.zaldavia.wallpapers.common.WallpaperUtils;
import com.zaldavia.wallpapers.photoview.PhotoPageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActionsTest {
    private GalleryPhotoDetail detail;
    private PhotoPageView page;

    @Rule
    public final ExternalResource server = GalleryTest.pictureServer();

    @Before
    public void openLoadedPicture() throws Exception {
        detail = GalleryTest.openDetail(GalleryTest.tapTile(Launch.main().get(), 1, 0));
        // Child 0 of the pager is the page for the tapped position 0.
        page = (PhotoPageView) ((ViewPager) detail.findViewById(R.id.viewpager)).getChildAt(0);
        GalleryTest.await(() -> page.isImageLoaded());
    }

    private MenuItem favoriteItem() {
        return GalleryTest.actionBarMenu(detail).findItem(R.id.menu_favorite);
    }

    private void tap(int id) {
        // performIdentifierAction returns false when no item handles the id, so a missing action
        // fails here.
        assertTrue(GalleryTest.actionBarMenu(detail).performIdentifierAction(id, 0));
    }

    private static void awaitToast(String text) throws InterruptedException {
        GalleryTest.await(() -> ShadowToast.showedToast(text));
    }

    @Test
    public void favoriteTogglesTheStoreAndTheIcon() {
        // The favorite key is the URL of the first parcel item, which is the page shown after
        // tapping position 0.
        String key = currentUrl();
        // Icons are compared by the drawable resource each was created from, so the check follows
        // the store's state after each tap.
        assertEquals(R.drawable.ic_favorite_not, shadowOf(favoriteItem().getIcon()).getCreatedFromResId());
        tap(R.id.menu_favorite);
        assertTrue(FavoriteHistoryStore.getInstance().isFavorite(key));
        assertEquals(R.drawable.ic_favorite, shadowOf(favoriteItem().getIcon()).getCreatedFromResId());
        tap(R.id.menu_favorite);
        assertFalse(FavoriteHistoryStore.getInstance().isFavorite(key));
        assertEquals(R.drawable.ic_favorite_not, shadowOf(favoriteItem().getIcon()).getCreatedFromResId());
    }

    private String currentUrl() {
        return ((com.zaldavia.wallpapers.datamode.ImageParcel) detail.getIntent().getParcelableExtra("values"))
                .getItems().get(0).getUrl();
    }

    @Test
    public void downloadAsksForStorageThenSavesOnceUnderWallpapers() throws Exception {
        tap(R.id.menu_download);
        // The first download tap only requests the permission, under request code 10086.
        assertEquals(10086, shadowOf(detail).getLastRequestedPermission().requestCode);
        detail.onRequestPermissionsResult(10086, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        awaitToast("Get Permission Denied.");

        // The expected file name is built from the decoded URL up to its first dot, keeping its
        // last eight characters.
        String name = WallpaperUtils.decodeString(currentUrl()).split("\\.")[0];
        File saved = new File(Environment.getExternalStorageDirectory(), "Wallpapers/" + name.substring(name.length() - 8) + ".jpg");
        // Granting the request runs the save, and the toast names the saved file.
        detail.onRequestPermissionsResult(10086, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        awaitToast(saved.getName() + " save success.");
        assertTrue(saved.length() > 0);

        // With the permission now held, a second tap skips the request and finds the file already
        // there, so the picture is saved only once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.menu_download);
        awaitToast(saved.getName() + " have already exists.");
    }

    @Test
    public void aDownloadThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file where the Wallpapers folder should be makes the write fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Wallpapers").createNewFile());
        tap(R.id.menu_download);
        // String.valueOf turns the null text reported before any toast into "null", so the wait
        // simply keeps polling.
        GalleryTest.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(" save fail."));
    }

    @Test
    public void wallpaperButtonSetsThePicture() throws Exception {
        // The wallpaper button is clicked only after the floating menu is opened.
        detail.findViewById(R.id.fab_menu).performClick();
        detail.findViewById(R.id.fab_wallpaper).performClick();
        awaitToast("set wallpaper success");
        // The system wallpaper must keep the displayed bitmap's size.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(detail)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(page.getCurrentBitmap().getWidth(), wallpaper.getWidth());
        assertEquals(page.getCurrentBitmap().getHeight(), wallpaper.getHeight());
    }
}
