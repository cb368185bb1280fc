package com.mivorio.dev86290.app231140;

import android.view.MotionEvent;

/**
 * Detects the pinch of an ImageViewTouch where the platform can, and reports it to listener.
 */
abstract class TouchHelper {
	TouchListener listener;

	/** Feeds a touch event of the view to the detector. */
	abstract boolean onTouchEvent(MotionEvent event);

	/** True while a pinch is going on. */
	abstract boolean isInProgress();
}
