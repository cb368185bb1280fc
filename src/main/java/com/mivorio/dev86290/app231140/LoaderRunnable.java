/*
 * Body of the loader thread, which takes requests from the front of the shared queue until the
 * queue is empty. A cached id is answered with CacheHitRunnable. Otherwise the drawable is read
 * from the icon TypedArray by id, stored in the cache and delivered with DrawableDeliveryRunnable,
 * and both are posted through the loader's Handler.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoaderRunnable implements Runnable {

    final DrawableLoader loader;

    LoaderRunnable(DrawableLoader loader) {
		super();
		this.loader = loader;
	}

	@Override
    public final void run() {
    	// Holding this runnable's lock lets only one thread at a time drain the queue through it.
    	synchronized(this) {
	        while (loader.queue.size() > 0) {
	            LoadRequest request = (LoadRequest)loader.queue.remove(0);
	            if (request != null) {

	                // A cached id whose drawable cannot be rebuilt, for example after the context
	                // is collected, falls through to the resource load.
	                if (loader.cache.containsDrawable(request.id)) {
	                    Drawable drawable = loader.cache.getDrawable(request.id);
	                    if (drawable != null) {
	                        loader.handler.post(new CacheHitRunnable(this, request));
	                        continue;
	                    }
	                }
	                
	                
	                // At this point, there was a cache miss, so load drawable from resource and post it on the delivery handler.
	                
					Context context = null;
					if (loader.contextRef != null) {
						context = (Context) loader.contextRef.get();
					}
					
					TypedArray icons = null;
					if (loader.iconsRef != null) {
						icons = (TypedArray) loader.iconsRef.get();
					}
					// A cleared weak reference to the icon array is filled once from the current
					// resources before the request is given up.
					if (icons == null && context != null) {
						loader.reloadIcons(context.getResources());
						if (loader.iconsRef != null) {
							icons = (TypedArray) loader.iconsRef.get();
						}
					}
					
					if (context != null && icons != null) {

						if (request != null) {
							// Ids outside the bounds checked here, or at or past icons.length(),
							// get no callback; with 10 icons, id 12 is dropped.
							if (request.id >= 0 && request.id < 0xFFFFFF) {
								if (request.id < icons.length()) {
									try {
										Drawable drawable = icons.getDrawable(request.id);
										if (drawable != null) {
											loader.cache.putDrawable(request.id, drawable);
											loader.handler.post(new DrawableDeliveryRunnable(this, request, drawable));
										}
									} catch (Resources.NotFoundException e) {
									}
								}
							}
						}

					}
					
	            }
	        }
    	}
    }

}
