/*
 * Turns pinch gestures into scale factors using the platform's ScaleGestureDetector. Touch events
 * are passed to the detector, which calls onScaleBegin once per pinch and then onScale on each
 * step.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Detects pinches with the platform's ScaleGestureDetector and reports, on every step, the span
 * relative to the span when the pinch began.
 */
final class EclairTouchHelper extends TouchHelper implements ScaleGestureDetector.OnScaleGestureListener {
	private final ScaleGestureDetector detector;
	private float startSpan;

	EclairTouchHelper(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	final boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	final boolean isInProgress() {
		return detector.isInProgress();
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		startSpan = detector.getCurrentSpan();
		// Returning false for a zero span makes the detector ignore the pinch, so onScale never
		// divides by zero.
		return startSpan > 0;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		if (listener != null) {
			// For example, a start span of 200 px and a current span of 300 px report 1.5, and 100
			// px would report 0.5. Nothing is reported while no listener is set.
			listener.onScale(detector.getCurrentSpan() / startSpan, detector.getFocusX(), detector.getFocusY());
		}
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
	}
}
