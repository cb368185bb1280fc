/*
 * Drawable cache keyed by int id; LoaderRunnable checks it before loading and fills it after a
 * miss.
 */
package com.mivorio.dev86290.app231140;

import android.graphics.drawable.Drawable;

public interface ImageCache {
	Drawable getDrawable(int id);
	void putDrawable(int id, Drawable drawable);
	boolean containsDrawable(int id);
}
