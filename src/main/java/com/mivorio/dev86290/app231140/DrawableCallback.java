/*
 * Receives a loaded drawable; the runnables that LoaderRunnable posts through the loader's Handler
 * call it.
 */
package com.mivorio.dev86290.app231140;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawableLoaded(Drawable drawable);
}
