/*
 * Tests `Youtube37949`'s fullscreen video through the `WebChromeClient` installed on its web view.
 * Showing a custom view must set the window's `FLAG_FULLSCREEN`, hide the action bar, place the
 * view in `videoLayout` and hide the web view. Hiding it must undo each of these. Every end of a
 * custom view is counted through the callback in `hidden[0]`. Back must leave fullscreen first and
 * finish the activity only on the next press.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    private Youtube37949 activity;
    private WebChromeClient chrome;
    private View video;
    /**
     * A one-element array lets the lambda increment the count, since it can only capture final
     * variables. JUnit makes a new test instance per test, so the count starts at 0 each time.
     */
    private final int[] hidden = new int[1];
    private final WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Youtube37949.class).setup().get();
        chrome = shadowOf(activity.webView).getWebChromeClient();
        video = new View(activity);
    }

    private boolean fullscreen() {
        // Fullscreen is read as the `FLAG_FULLSCREEN` bit in the window's layout attributes.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void loadsItsPage() {
        assertEquals("http://127.0.0.1:18086/video/index.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void fullscreenRequestFillsTheWindowAndLeavingRestoresIt() {
        chrome.onShowCustomView(video, callback);
        // Runs any work posted to the main looper, so the asserts see the window and views after
        // the change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fullscreen());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertSame(activity.videoLayout, video.getParent());
        assertEquals(View.GONE, activity.webView.getVisibility());

        chrome.onHideCustomView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fullscreen());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(null, video.getParent());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // Hiding calls the callback of the shown view exactly once.
        assertEquals(1, hidden[0]);
    }

    @Test
    public void backLeavesFullscreenBeforeTheScreen() {
        chrome.onShowCustomView(video, callback);
        // A second request while one is shown is refused at once.
        chrome.onShowCustomView(new View(activity), callback);
        // The refused request's callback is called at once, so the count is already 1 while the
        // first video is still shown.
        assertEquals(1, hidden[0]);

        // Back while fullscreen ends the first video, calling its callback (count 2), and keeps
        // the activity open.
        activity.onBackPressed();
        assertFalse(fullscreen());
        assertFalse(activity.isFinishing());
        assertEquals(2, hidden[0]);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
