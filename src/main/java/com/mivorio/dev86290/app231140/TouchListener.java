package com.mivorio.dev86290.app231140;

/**
 * Zooms an ImageViewTouch with the pinch: the scale when the pinch began times how far the
 * fingers have spread since. It may go past the zoom bounds; the view snaps back when the fingers
 * lift.
 */
final class TouchListener {
	final ImageViewTouch view;

	TouchListener(ImageViewTouch view) {
		this.view = view;
	}

	final void onScale(float spanRatio, float focusX, float focusY) {
		view.zoomTo(view.startScale * spanRatio, focusX, focusY);
		// After a pinch the next double tap zooms in again.
		view.zoomDirection = 1;
		view.invalidate();
	}
}
