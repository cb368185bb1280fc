/*
 * Posted through the loader's Handler after a cache miss. It carries the drawable just read from
 * the icon array and hands it to the request's callback when one is set.
 */
package com.mivorio.dev86290.app231140;

import android.graphics.drawable.Drawable;

final class DrawableDeliveryRunnable implements Runnable {
	
	final LoaderRunnable runner;
	final LoadRequest request;
	final Drawable drawable;
	
	DrawableDeliveryRunnable(LoaderRunnable runner, LoadRequest request, Drawable drawable) {
		super();
		this.runner = runner;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		if (request.callback != null) {
			request.callback.onDrawableLoaded(drawable);
		}
	}
}
