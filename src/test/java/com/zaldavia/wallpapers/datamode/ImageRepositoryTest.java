/*
 * Tests how ImageRepository splits items by category and how its HTTP caching behaves. The split
 * test feeds 120 items spread over four category ids and checks the top list and three category
 * lists. The cache test serves the list from PictureServer, then makes the server fail and moves
 * the clock and network state to show when the cached copy is still returned.
 */
package com.zaldavia.wallpapers.datamode;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zaldavia.pictureserver.PictureServer;
import com.zaldavia.wallpapers.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import retrofit2.adapter.rxjava.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageRepositoryTest {
    @Test
    public void splitKeepsTheHundredHottestAndFilesEachItemUnderItsCategoryOnly() throws Exception {
        Launch.reset();
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // Hot value i and category ids 1001 to 1004 in turn give 30 items per category.
            items.add(new ImageItem(i, 1001 + i % 4, "u" + i, "b" + i));
        }
        ImageRepository repository = ImageRepository.getOrCreate(RuntimeEnvironment.getApplication());
        repository.splitByCategory(items);
        ArrayList<ImageItem> top = repository.getItemsByCategory(0);
        // Category 0 holds the 100 highest hot values in descending order. Dropping the 20 lowest
        // (0 to 19) from 120 leaves 119 first and 20 last.
        assertEquals(100, top.size());
        assertEquals(119, top.get(0).getHot());
        assertEquals(20, top.get(99).getHot());
        for (int index = 1; index <= 3; index++) {
            // Index n holds category id 1000 + n, so indexes 1 to 3 cover 1001 to 1003, with 30
            // items each.
            assertEquals(30, repository.getItemsByCategory(index).size());
            for (ImageItem item : repository.getItemsByCategory(index)) {
                assertEquals(1000 + index, item.getCategoryId());
            }
        }
        // Only the items of no known category stay in the passed list.
        assertEquals(30, items.size());
    }

    /** OkHttp reads the clock that ShadowSystemClock moves only when its classes are instrumented. */
    @Test
    @Config(instrumentedPackages = "okhttp3.")
    public void listIsCachedForADayAndOfflineForSevenDaysMore() throws Exception {
        Launch.reset();
        PictureServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            ImageRepository repository = ImageRepository.getOrCreate(app);
            // The first fetch goes to the server and fills OkHttp's cache.
            assertEquals(15, repository.fetchItemList().toBlocking().first().size());
            PictureServer.failing("kkpicture/picdata.json", 500);
            // The server now answers 500, yet within a day the cached list is returned.
            assertEquals(15, repository.fetchItemList().toBlocking().first().size());
            ShadowSystemClock.advanceBy(Duration.ofDays(2));
            // After two days the cached copy is stale while online, so the 500 surfaces as
            // HttpException.
            assertThrows(HttpException.class, () -> repository.fetchItemList().toBlocking().first());
            // With no active network the cache is accepted for seven more days, so the two-day-old
            // list comes back.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals(15, repository.fetchItemList().toBlocking().first().size());
            ShadowSystemClock.advanceBy(Duration.ofDays(7));
            // At nine days old the copy is past that offline limit as well.
            assertThrows(HttpException.class, () -> repository.fetchItemList().toBlocking().first());
        } finally {
            PictureServer.stop();
        }
    }
}
