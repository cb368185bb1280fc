/*
 * Robolectric tests of the photo feed screen Flickr2972 and the photo screen it opens, run against
 * StubServer, which each test starts first. Work finished on background threads reaches the main
 * looper only when a test idles that looper. So await polls a condition while advancing the
 * looper, and loadedGrid waits through await until every adapter item has a cell. The tests then
 * check the grid layout, the loaded images and their URLs, the intents that a click and a long
 * click send, and the screen's message and recovery when the feed can't be reached.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.toolbox.NetworkImageView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    /**
     * Base URL of the served photos; the asserts expect feed items to map to 1.png through 5.png
     * and to pages such as 3.html.
     */
    static final String PHOTOS = "http://127.0.0.1:18086/photos/";

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    /** Idles the main looper until the condition holds (background threads deliver there). */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds, each moving the main looper 50 ms on and sleeping 10 ms of real
        // time, so a condition that never holds fails after about ten seconds of real time.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition runs once more, so a success in the last round still passes; the failure
        // message carries the latest toast, which is where the screen reports load errors.
        assertTrue("timed out; last message: " + ShadowToast.getTextOfLatestToast(), condition.call());
    }

    static GridView loadedGrid(Flickr2972 activity) throws Exception {
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The grid counts as loaded only when the adapter exists and every item has a child view,
        // so five items means five laid-out cells, not just a set adapter.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        return grid;
    }

    /** The live threads of Volley's request queues. */
    static Set<Thread> volleyThreads() {
        // Picks live threads by their Volley dispatcher type, so a caller can diff two snapshots
        // to find the threads that one screen started.
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) threads.add(thread);
        }
        return threads;
    }

    @Test
    public void gridShowsOneCellPerItemInFourColumnsWithImages() throws Exception {
        // Taken before the activity exists, so threads left from earlier tests drop out of the set
        // checked at the end.
        Set<Thread> before = volleyThreads();
        ActivityController<Flickr2972> controller = Robolectric.buildActivity(Flickr2972.class).setup();
        Flickr2972 activity = controller.get();
        final GridView grid = loadedGrid(activity);
        assertEquals(5, grid.getChildCount());
        assertEquals(4, grid.getNumColumns());
        // With four columns, cells 0 to 3 share the first row, and cell 4 (4 divided by 4 gives
        // row 1) starts the second row, so its top is lower.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(3).getTop());
        assertTrue(grid.getChildAt(4).getTop() > grid.getChildAt(0).getTop());
        // Images load asynchronously, so this polls until every cell holds an actual bitmap rather
        // than just a drawable.
        await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // an ImageView without a bitmap still holds an empty BitmapDrawable
                Drawable image = ((NetworkImageView) grid.getChildAt(i)).getDrawable();
                if (!(image instanceof BitmapDrawable) || ((BitmapDrawable) image).getBitmap() == null) return false;
            }
            return true;
        });
        // the images came from the items' photo URLs: media:content, media:thumbnail, a relative
        // enclosure, an enclosure, media:content (Volley's cache keys end with the URL)
        String keys = BitmapCache.getInstance().snapshot().keySet().toString();
        // Photo numbers run from 1 to 5, one per item in feed order.
        for (int i = 1; i <= 5; i++) {
            assertTrue(keys, keys.contains(PHOTOS + i + ".png"));
        }

        // closing the screen stops its image queue's threads
        Set<Thread> started = volleyThreads();
        // Removing the earlier threads leaves only those this screen started; the set must be
        // non-empty, or the liveness check below would pass with nothing to check.
        started.removeAll(before);
        assertFalse(started.isEmpty());
        // The full pause, stop, destroy sequence lets the activity shut its queue down, after
        // which every dispatcher it started has to end.
        controller.pause().stop().destroy();
        await(() -> started.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void clickOpensPhotoScreenWithThatPhotoAndItsText() throws Exception {
        Flickr2972 activity = Robolectric.buildActivity(Flickr2972.class).setup().get();
        GridView grid = loadedGrid(activity);
        // Position 2 is the third item, so its photo URL ends in 3.png.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PHOTOS + "3.png", intent.getStringExtra("PHOTO_URL"));
        // Both flags must be present; the default of false makes a missing extra fail.
        assertTrue(intent.getBooleanExtra("PHOTO_DOWNLOAD", false) && intent.getBooleanExtra("PHOTO_WALLPAPER", false));
        // The photo screen is built from the captured intent, so its title, description and image
        // come only from the extras the feed put there.
        final RSSPhotoContentActivity photo = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        assertEquals("Green diamond", ((TextView) photo.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("A green diamond on mint.", ((TextView) photo.findViewById(R.id.photo_description)).getText().toString());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_panel).getVisibility());
        final ImageViewTouch image = (ImageViewTouch) photo.findViewById(R.id.photo);
        await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
    }

    @Test
    public void longClickOpensTheItemsPageElsewhere() throws Exception {
        Flickr2972 activity = Robolectric.buildActivity(Flickr2972.class).setup().get();
        GridView grid = loadedGrid(activity);
        View cell = grid.getChildAt(2);
        // The listener must return true to report the long click as handled; it opens the item's
        // page with a VIEW intent instead of the photo screen.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 2, 2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PHOTOS + "3.html", intent.getDataString());
    }

    @Test
    public void unreachableFeedSaysSoAndRefreshLoadsItLater() throws Exception {
        // Stopping the server before setup makes the first feed load fail.
        StubServer.stop();
        Flickr2972 activity;
        try {
            activity = Robolectric.buildActivity(Flickr2972.class).setup().get();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Could not load the RSS Photo Feed.", ShadowToast.getTextOfLatestToast());
            assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());
            assertFalse(activity.isFinishing());
        } finally {
            // Restarting in finally keeps the server up for later tests even when an assert above
            // fails.
            StubServer.start();
        }
        // Refresh repeats the load against the restarted server, and the grid then fills with all
        // five items.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.refresh));
        assertEquals(5, loadedGrid(activity).getChildCount());
    }
}
