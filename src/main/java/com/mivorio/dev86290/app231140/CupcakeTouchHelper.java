package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Before API 8 there is no ScaleGestureDetector: no pinch is ever detected.
 */
final class CupcakeTouchHelper extends TouchHelper {

	CupcakeTouchHelper(Context context) {
	}

	@Override
	final boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	final boolean isInProgress() {
		return false;
	}
}
