/*
 * Robolectric tests of RSSPhotoContentActivity: openPhoto opens it with the extras the feed sends
 * and waits until the photo's bitmap arrives. Touch input is built as MotionEvents and dispatched
 * straight to the ImageViewTouch. idle then advances the main looper so that animations and
 * delayed gesture callbacks run. The tests cover saving the photo to the pictures folder,
 * double-tap zoom steps, pinches beyond the zoom limits snapping back, and a tap toggling the text
 * panel.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {
    private RSSPhotoContentActivity activity;
    private ImageViewTouch photo;

    /** The photo screen as the feed opens it (Flickr2972's extras), with its photo loaded. */
    @Before
    public void openPhoto() throws Exception {
        // The server must be running before setup, because the screen fetches the photo while it
        // is being built.
        StubServer.start();
        Intent intent = new Intent()
                .putExtra("PHOTO_URL", PhotoFeedTest.PHOTOS + "1.png")
                .putExtra("PHOTO_TITLE", "Red circle")
                .putExtra("PHOTO_DESCRIPTION", "<p>A red circle on sand.</p>")
                .putExtra("PHOTO_TEXT", true).putExtra("PHOTO_DOWNLOAD", true).putExtra("PHOTO_WALLPAPER", true);
        activity = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        photo = (ImageViewTouch) activity.findViewById(R.id.photo);
        // Tests begin only once a real bitmap is shown, since the zoom and download tests work on
        // the loaded photo.
        PhotoFeedTest.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that span; the tests
     * use 1000 ms to let zoom and panel animations finish.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * xy holds x,y pairs, one per pointer, so four floats give two pointers with ids 0 and 1; the
     * event time is downTime plus offset, which lets one gesture share a down time with rising
     * event times.
     */
    static MotionEvent event(long downTime, long offset, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // Meta state, button state, device id, edge flags, source and flags are all zero, and the
        // x and y precision are 1.
        return MotionEvent.obtain(downTime, downTime + offset, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * Each tap is a down and an up at the view's centre, with the up 50 ms after its down and each
     * later tap starting 100 ms after the one before, so two taps are close enough to act as the
     * double tap used below.
     */
    static void tap(View view, int taps) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            view.dispatchTouchEvent(event(down, i * 100, MotionEvent.ACTION_DOWN, x, y));
            view.dispatchTouchEvent(event(down, i * 100 + 50, MotionEvent.ACTION_UP, x, y));
        }
    }

    /** Two fingers on a horizontal line through the view's centre, spread from one span to another. */
    static void pinch(View view, float fromSpan, float toSpan) {
        // h is half the current span, and the fingers sit at cx - h and cx + h.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, h = fromSpan / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, 0, MotionEvent.ACTION_DOWN, cx - h, cy));
        // Pointer index 1 is shifted into the action's index bits to mark the second finger as the
        // one going down.
        view.dispatchTouchEvent(event(down, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - h, cy, cx + h, cy));
        for (int i = 1; i <= 10; i++) {
            // Ten moves step the span linearly; for 280 to 180, move 5 has a span of 230 and h of
            // 115.
            h = (fromSpan + (toSpan - fromSpan) * i / 10f) / 2f;
            view.dispatchTouchEvent(event(down, 10 + 10 * i, MotionEvent.ACTION_MOVE, cx - h, cy, cx + h, cy));
        }
        // The second finger lifts at the final span, then the first finger's up ends the gesture.
        view.dispatchTouchEvent(event(down, 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - h, cy, cx + h, cy));
        view.dispatchTouchEvent(event(down, 140, MotionEvent.ACTION_UP, cx - h, cy));
    }

    @Test
    public void downloadSavesThePhotoInThePicturesFolder() throws Exception {
        // External storage must report mounted for the download to be written; the expected file
        // is 1.png in the public pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "1.png");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.download));
        // Completion is judged by the saved file reaching the length of the served source file.
        PhotoFeedTest.await(() -> saved.length() == new File("stubs/server/files/photos/1.png").length());
    }

    @Test
    public void doubleTapZoomsInStepsAndBackAndPinchPastTheBoundsSnapsBack() {
        float max = photo.getMaxZoom();
        assertTrue(max > 1f);
        float[] steps = new float[3];
        for (int i = 0; i < 3; i++) {
            // Each double tap is followed by a one-second idle, so the zoom animation settles
            // before the scale is read.
            tap(photo, 2);
            idle(1000);
            steps[i] = photo.getScale();
        }
        // Three double taps step the scale: first to between 1 and the maximum, then to the
        // maximum, then back to 1.
        assertTrue(steps[0] > 1f && steps[0] < max);
        assertEquals(max, steps[1], 0.01f);
        assertEquals(1f, steps[2], 0.01f);

        // the snap back is animated: until the main looper runs, the pinch's scale stays
        pinch(photo, 280, 180);
        // A pinch from 280 to 180 is a span ratio of about 0.64, leaving the scale below 0.8 until
        // the snap-back runs.
        assertTrue(photo.getScale() < 0.8f);
        idle(1000);
        assertEquals(1f, photo.getScale(), 0.01f);

        // Two double taps from scale 1 reach the maximum, following the step order checked above.
        tap(photo, 2);
        idle(1000);
        tap(photo, 2);
        idle(1000);
        // Spreading from 180 to 300 is a ratio of about 1.67 applied at the maximum, so the scale
        // passes 1.2 times the maximum before idling brings it back to the maximum.
        pinch(photo, 180, 300);
        assertTrue(photo.getScale() > max * 1.2f);
        idle(1000);
        assertEquals(max, photo.getScale(), 0.01f);
    }

    @Test
    public void aTapSlidesThePanelOutAndIn() {
        View panel = activity.findViewById(R.id.photo_panel);
        // A single tap hides the panel and the next one shows it again; each idle lets the slide
        // finish before the visibility is read.
        tap(photo, 1);
        idle(1000);
        assertEquals(View.GONE, panel.getVisibility());
        tap(photo, 1);
        idle(1000);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
