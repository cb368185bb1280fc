/*
 * Posted through the loader's Handler when LoaderRunnable finds an id already cached. It reads the
 * drawable from the cache again at run time and calls the request's callback only if both the
 * callback and the drawable are still there.
 */
package com.mivorio.dev86290.app231140;

import android.graphics.drawable.Drawable;

final class CacheHitRunnable implements Runnable {
	
	final LoaderRunnable runner;
	final LoadRequest request;
	
	CacheHitRunnable(LoaderRunnable runner, LoadRequest request) {
		super();
		this.runner = runner;
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			Drawable cachedDrawable = runner.loader.cache.getDrawable(request.id);
			if (cachedDrawable != null) {
				request.callback.onDrawableLoaded(cachedDrawable);
			}
		}
	}
}
