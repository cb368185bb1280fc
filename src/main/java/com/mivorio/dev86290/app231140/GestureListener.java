package com.mivorio.dev86290.app231140;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The taps and drags of an ImageViewTouch: a double tap zooms a step (ImageViewTouch.computeZoom),
 * a drag pans the zoomed photo, a single tap clicks the view.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	/** How long a double-tap zoom step takes, in ms. */
	private static final float ZOOM_DURATION = 200f;

	final ImageViewTouch view;

	GestureListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		float maxZoom = view.getMaxZoom();
		float target = view.computeZoom(view.getScale(), maxZoom);
		target = Math.min(maxZoom, Math.max(target, 1f));
		view.zoomTo(target, e.getX(), e.getY(), ZOOM_DURATION);
		view.invalidate();
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
			return false;
		}
		if (view.getScale() <= 1f) {
			return false;
		}
		view.dragging = true;
		view.panBy(-distanceX, -distanceY);
		view.invalidate();
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return view.performClick();
	}
}
