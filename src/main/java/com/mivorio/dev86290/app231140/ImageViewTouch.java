/*
 * Adds pinch and gesture handling on top of ImageViewTouchBase. init picks a pinch helper by
 * platform version and wires it to a TouchListener. onTouchEvent feeds each event to that helper
 * first, and to the GestureDetector only while no pinch is in progress; on release, the scale is
 * snapped back into the range 1 to getMaxZoom. computeZoom yields successive zoom targets for
 * stepping in and back out.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    TouchHelper touchHelper;
	protected GestureDetector gestureDetector;
	
	protected float startScale;

	protected int touchSlop;
	protected float zoomStep;
	protected int zoomDirection;
	protected boolean dragging;

	protected GestureListener gestureListener;
	protected TouchListener touchListener;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void init() {
		super.init();
		touchSlop = ViewConfiguration.getTouchSlop(); 
		gestureListener = new GestureListener(this);
        touchListener = new TouchListener(this);
        Context context = this.getContext();
        TouchHelper helper;
        // Build.VERSION.SDK is a String, hence the parse; below Froyo the Cupcake helper is used,
        // otherwise the Eclair one.
        if(Integer.parseInt(Build.VERSION.SDK)<Build.VERSION_CODES.FROYO)
            helper = new CupcakeTouchHelper(context);
        else
            helper = new EclairTouchHelper(context);
        helper.listener = touchListener;
        touchHelper = helper;
        // From Froyo on, the detector is built with ignoreMultitouch set to true, so multi-finger
        // events are left to the pinch helper.
        if(Integer.parseInt(Build.VERSION.SDK)<Build.VERSION_CODES.FROYO)
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        else
            gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		startScale = 1f;
		zoomDirection = 1;
	}

	// steps the zoom towards maxZoom, then jumps back to 1
	protected final float computeZoom(float scale, float maxZoom) {
		// Example with maxZoom 3 and zoomStep 1: scale 1 gives 2; at scale 2 the test 2+2<=3
		// fails, so it returns 3 and flips direction; the next call returns 1. zoomStep is 0 until
		// setImage runs.
		if (zoomDirection ==  1) {
			if (scale + zoomStep*2 <= maxZoom)
				maxZoom = scale + zoomStep;
			else
				zoomDirection = -1;
		} else {
			maxZoom = 1f;
			zoomDirection = 1;
		}
		return maxZoom;
	}

	@Override
	protected final void onScaleChanged(float scale) {
		super.onScaleChanged(scale);
        // startScale is updated only while no pinch is running, so during a pinch it keeps the
        // scale at which the pinch began.
        if(!touchHelper.isInProgress()){
			startScale = scale;
        }
	}

	@Override
	public final void setImage(ImageBitmap bitmap, boolean reset) {
		super.setImage(bitmap, reset);
		// Each step is a third of the maximum zoom, recomputed for every new image.
		zoomStep = getMaxZoom()/3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        touchHelper.onTouchEvent(event);
        if(!touchHelper.isInProgress()){
            gestureDetector.onTouchEvent(event);
        }

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			dragging = false;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Releasing below 1 zooms back to 1, and releasing past the maximum zooms back to
			// getMaxZoom.
			if (getScale() < 1f) {
				zoomTo(1f, 50f);
			}
			if (getScale() > getMaxZoom()) {
				zoomTo(getMaxZoom(), 500f);
			}
			break;
		}
		// Every event is consumed, so the view keeps receiving the rest of each gesture.
		return true;
	}
}
