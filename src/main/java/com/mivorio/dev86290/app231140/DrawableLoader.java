/*
 * Shared state for background icon loading. It holds a queue of LoadRequest objects that
 * LoaderRunnable drains on thread, an ImageCache for loaded drawables, and a Handler for posting
 * results back. It also keeps a weakly held TypedArray of R.array.activity_icons, whose positions
 * are the request ids; reloadIcons recycles that array and obtains it again, and LoaderRunnable
 * calls it when the weak reference has been cleared.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DrawableLoader {

	final ImageCache cache;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the loader, so results are
	 * delivered on that thread.
	 */
	final Handler handler = new Handler();
	final ArrayList queue;
	final LoaderRunnable loader = new LoaderRunnable(this);

	WeakReference contextRef = null;
	WeakReference iconsRef = null;
	private int iconsResId = 0;

	DrawableLoader(ImageCache cache, Context context) {
		this.cache = cache;
		this.queue = new ArrayList();
		this.iconsResId = R.array.activity_icons;
		this.contextRef = new WeakReference(context);
		Resources resources = context.getResources();
		if (resources != null) {
			iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
		}
	}
	
	public final void recycleIcons() {
		if (iconsRef != null) {
			TypedArray ta = (TypedArray) iconsRef.get();
			if (ta != null) {
				ta.recycle();
			}
		}
	}

	public final void reloadIcons(Resources resources) {
		recycleIcons();
		if (resources != null) {
			iconsRef = new WeakReference(resources.obtainTypedArray(iconsResId));
		}
	}
	
	/**
	 * Field initializers run in order before the constructor body, so loader is already set when
	 * this Thread is created. Creating the Thread does not start it.
	 */
	Thread thread = new Thread(loader);
}
