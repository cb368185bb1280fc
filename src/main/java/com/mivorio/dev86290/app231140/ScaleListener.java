package com.mivorio.dev86290.app231140;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

/**
 * The pinch of a TouchImageView: zooms between minZoom and maxZoom, around the fingers while the
 * zoomed image is larger than the view, else around the view's centre, and keeps the image's
 * edges at the view's edges.
 */
final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final TouchImageView view;

	ScaleListener(TouchImageView view) {
		this.view = view;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		view.touchMode = 2;
		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		float factor = detector.getScaleFactor();
		float oldZoom = view.currentZoom;
		view.currentZoom *= factor;
		if (view.currentZoom > view.maxZoom) {
			view.currentZoom = view.maxZoom;
			factor = view.maxZoom / oldZoom;
		} else if (view.currentZoom < view.minZoom) {
			view.currentZoom = view.minZoom;
			factor = view.minZoom / oldZoom;
		}
		view.overflowX = (view.viewWidth * view.currentZoom) - view.viewWidth - (2F * view.offsetX * view.currentZoom);
		view.overflowY = (view.viewHeight * view.currentZoom) - view.viewHeight - (2F * view.offsetY * view.currentZoom);
		if (view.contentWidth * view.currentZoom <= view.viewWidth || view.contentHeight * view.currentZoom <= view.viewHeight) {
			view.imageMatrix.postScale(factor, factor, view.viewWidth / 2F, view.viewHeight / 2F);
		} else {
			view.imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		}
		// A side larger than the view may not leave a gap at either edge; a smaller one is centred.
		view.imageMatrix.getValues(view.matrixValues);
		float x = view.matrixValues[Matrix.MTRANS_X];
		float y = view.matrixValues[Matrix.MTRANS_Y];
		view.imageMatrix.postTranslate(fit(x, view.overflowX) - x, fit(y, view.overflowY) - y);
		view.setImageMatrix(view.imageMatrix);
		view.invalidate();
		return true;
	}

	private static float fit(float translation, float overflow) {
		if (overflow <= 0F) {
			return -overflow / 2F;
		}
		return Math.min(0F, Math.max(-overflow, translation));
	}
}
