package com.zaldavia.wallpapers;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldavia.pictureserver.PictureServer;
import com.zaldavia.wallpapers.datamode.ImageItem;
import com.zaldavia.wallpapers.datamode.ImageRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The README's start command (left out of the test run): starts the picture server replacement,
 * which points the JVM's proxy setting at itself, opens the app in Robolectric from behind its
 * package check and prints what the main screen holds once the gallery has filled.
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
            for (int i = 0; i < 400 && (grid.getChildCount() == 0 || shown(grid) < grid.getChildCount()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            System.out.println("Title: " + activity.getTitle());
            Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                System.out.println("Drawer: " + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (checked)" : ""));
            }
            TabLayout tabs = activity.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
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

    private static int shown(RecyclerView grid) {
        int count = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((GenericDraweeHierarchy) ((SimpleDraweeView) grid.getChildAt(i)).getHierarchy()).hasImage()) {
                count++;
            }
        }
        return count;
    }
}
