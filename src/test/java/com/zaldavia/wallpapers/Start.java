/*
 * app waits with GalleryTest.await until every grid tile shows an image. It then prints the title,
 * each drawer item with its checked state, each tab with its selection and item count, and the
 * grid's totals. PictureServer.stop always runs in finally. liveWallpaper follows a bitmap from
 * WallpaperUtils.applyWallpaper through the dispatcher activity to the service that WallpaperHost
 * runs, then drives frames and a drag. Native graphics mode gives the bitmaps real pixel data.
 */
package com.zaldavia.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldavia.pictureserver.PictureServer;
import com.zaldavia.wallpapers.common.LaunchLiveWallpaperDispatcher;
import com.zaldavia.wallpapers.common.WallpaperUtils;
import com.zaldavia.wallpapers.datamode.ImageItem;
import com.zaldavia.wallpapers.datamode.ImageRepository;
import com.zaldavia.wallpapers.gallery.GalleryTest;
import com.zaldavia.wallpapers.wallpaper.WallpaperHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start commands (left out of the test run): app() starts the picture server
 * replacement, which points the JVM's proxy setting at itself, opens the app in Robolectric from
 * behind its package check and prints what the main screen holds once the gallery has filled;
 * liveWallpaper() sets a picture as live wallpaper and prints the scene its renderer builds on
 * libGDX's headless backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void app() throws Exception {
        PictureServer.start();
        try {
            MainActivity activity = Launch.main().get();
            RecyclerView grid = activity.findViewById(R.id.recyclerview);
            // Waits until the grid has tiles and every one of them shows a picture, not just until
            // data has arrived.
            GalleryTest.await(() -> grid.getChildCount() > 0 && shown(grid) == grid.getChildCount());
            System.out.println("Title: " + activity.getTitle());
            Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Drawer: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (checked)" : ""));
            }
            TabLayout tabs = activity.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Tab position i is used as the category index, and a null list prints as 0
                // pictures.
                List<ImageItem> items = ImageRepository.getInstance().getItemsByCategory(i);
                System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : "")
                        + ", " + (items == null ? 0 : items.size()) + " pictures");
            }
            System.out.println("Grid: " + grid.getAdapter().getItemCount() + " tiles, " + shown(grid)
                    + " on screen showing their picture");
        } finally {
            PictureServer.stop();
        }
    }

    @Test
    public void liveWallpaper() throws Exception {
        // A 1200x800 picture, set as live wallpaper as the detail screens' button does it.
        Bitmap picture = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        // Fills every pixel with one opaque colour.
        picture.eraseColor(0xff3080c0);
        Activity detail = Robolectric.setupActivity(Activity.class);
        WallpaperUtils.applyWallpaper(detail, picture, "start");
        // The intent that applyWallpaper started, which opens the dispatcher activity.
        Intent open = WallpaperHost.nextStartedActivity(detail);
        LaunchLiveWallpaperDispatcher dispatcher = Robolectric.buildActivity(LaunchLiveWallpaperDispatcher.class, open).setup().get();
        // The dispatcher's next started activity is the wallpaper picker, and its next started
        // service is what WallpaperHost starts.
        System.out.println("Picker opened: " + shadowOf(dispatcher).getNextStartedActivity().getAction());
        WallpaperHost host = WallpaperHost.run(WallpaperHost.start(shadowOf(dispatcher).getNextStartedService()));
        // Renders 50 frames before the first description.
        host.frames(50);
        System.out.println(host.describe());
        host.drag(300, 400, 2000);
        System.out.println("After a touch, a drag and a fling to the right:\n" + host.describe());
    }

    private static int shown(RecyclerView grid) {
        int count = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A tile counts as shown once its drawee hierarchy holds an actual image.
            if (((GenericDraweeHierarchy) ((SimpleDraweeView) grid.getChildAt(i)).getHierarchy()).hasImage()) {
                count++;
            }
        }
        return count;
    }
}
