/*
 * Drives `TouchImageView` with synthetic touches and reads back its image matrix. A 100×50 bitmap
 * in a 200×200 view is fitted at scale 2 and centred vertically. The scaled height is 100, which
 * leaves (200−100)/2 = 50 above it. Pinches and a one-finger drag, built with the
 * `PhotoScreenTest` helpers, change `currentZoom`. The matrix scale must stay equal to the fit
 * scale times `currentZoom`, zoom must stay between 1 and 3, and drags must stop where an image
 * edge meets the view's edge.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
    /**
     * Copies the 3×3 matrix as nine row-major floats, so the asserts can index it with the
     * `Matrix` constants.
     */
    static float[] values(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void pinchZoomsWithinItsBoundsAndDragStopsAtTheEdges() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // The fit needs a laid-out size. The smaller ratio wins: min(200/100, 200/50) = 2.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // fitted: scale 2, centred vertically
        assertEquals(2f, values(view)[Matrix.MSCALE_X], 0.001f);
        assertEquals(50f, values(view)[Matrix.MTRANS_Y], 0.001f);

        PhotoScreenTest.pinch(view, 180, 400);
        // Only a range is checked for the zoom after this pinch. The next line then pins the
        // matrix scale to 2 × `currentZoom` exactly.
        assertTrue(view.currentZoom > 1.5f && view.currentZoom < 3f);
        assertEquals(2f * view.currentZoom, values(view)[Matrix.MSCALE_X], 0.001f);

        // one finger drags far to the left: the image's right edge stops at the view's
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(PhotoScreenTest.event(down, 0, MotionEvent.ACTION_DOWN, 150, 100));
        view.dispatchTouchEvent(PhotoScreenTest.event(down, 20, MotionEvent.ACTION_MOVE, -850, 100));
        view.dispatchTouchEvent(PhotoScreenTest.event(down, 40, MotionEvent.ACTION_UP, -850, 100));
        // The image is 200 × zoom wide, so with its right edge at 200 the offset is 200 − 200·zoom
        // (zoom 2 gives −200). The 1000-pixel drag is far beyond that overhang, so the clamp alone
        // decides the result.
        assertEquals(200f - 200f * view.currentZoom, values(view)[Matrix.MTRANS_X], 0.01f);

        PhotoScreenTest.pinch(view, 180, 900);
        // A pinch past the limit holds the zoom at the maximum of 3, and the reverse pinch stops
        // at the minimum of 1.
        assertEquals(3f, view.currentZoom, 0.001f);
        PhotoScreenTest.pinch(view, 900, 180);
        assertEquals(1f, view.currentZoom, 0.001f);
        // At zoom 1 the image is 200 wide and fills the view, so x returns to 0 and y returns to
        // the centring offset of 50.
        assertEquals(0f, values(view)[Matrix.MTRANS_X], 0.01f);
        assertEquals(50f, values(view)[Matrix.MTRANS_Y], 0.01f);
    }
}
