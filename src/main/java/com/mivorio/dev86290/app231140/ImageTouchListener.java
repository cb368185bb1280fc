package com.mivorio.dev86290.app231140;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * The touches of a TouchImageView: pinches go to its scale detector; one finger drags the zoomed
 * image, never past its edges; a touch that barely moves is a click.
 */
final class ImageTouchListener implements View.OnTouchListener {
	/** Below this movement in px, a touch counts as a click. */
	private static final int CLICK_SLOP = 3;

	final TouchImageView view;

	ImageTouchListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		view.scaleDetector.onTouchEvent(event);
		view.imageMatrix.getValues(view.matrixValues);
		float x = view.matrixValues[Matrix.MTRANS_X];
		float y = view.matrixValues[Matrix.MTRANS_Y];
		float currentX = event.getX();
		float currentY = event.getY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			view.lastTouch.set(currentX, currentY);
			view.startTouch.set(view.lastTouch);
			view.touchMode = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (view.touchMode == 1) {
				float deltaX = currentX - view.lastTouch.x;
				float deltaY = currentY - view.lastTouch.y;
				// A side that fits in the view does not move; a larger one stops at its edges.
				if (Math.round(view.contentWidth * view.currentZoom) <= view.viewWidth) {
					deltaX = 0F;
				} else {
					deltaX = Math.min(0F, Math.max(-view.overflowX, x + deltaX)) - x;
				}
				if (Math.round(view.contentHeight * view.currentZoom) <= view.viewHeight) {
					deltaY = 0F;
				} else {
					deltaY = Math.min(0F, Math.max(-view.overflowY, y + deltaY)) - y;
				}
				view.imageMatrix.postTranslate(deltaX, deltaY);
				view.lastTouch.set(currentX, currentY);
			}
			break;
		case MotionEvent.ACTION_UP:
			view.touchMode = 0;
			if (Math.abs(currentX - view.startTouch.x) < CLICK_SLOP && Math.abs(currentY - view.startTouch.y) < CLICK_SLOP) {
				view.performClick();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			view.touchMode = 0;
			break;
		}
		view.setImageMatrix(view.imageMatrix);
		view.invalidate();
		return true;
	}
}
