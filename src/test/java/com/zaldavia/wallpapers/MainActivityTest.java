/*
 * Checks the default launch: a visible GalleryFragment under tag "gallery", and the app name as
 * the title.
 */
package com.zaldavia.wallpapers;

import android.support.v4.app.Fragment;

import com.zaldavia.wallpapers.gallery.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensOnTheGalleryWithTheAppNameAsTitle() throws Exception {
        MainActivity activity = Launch.main().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("gallery");
        assertTrue(shown instanceof GalleryFragment);
        assertTrue(shown.isVisible());
        // getTitle returns a CharSequence, so it is compared as a String.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }
}
