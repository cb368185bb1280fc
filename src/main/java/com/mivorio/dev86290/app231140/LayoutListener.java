package com.mivorio.dev86290.app231140;

import android.view.ViewTreeObserver;

/**
 * Waits for the first layout of the photo grid, then marks it laid out and attaches the adapter
 * that Flickr2972 was holding until then.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final Flickr2972 activity;

	LayoutListener(Flickr2972 activity) {
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout() {
		// Only the first layout attaches; attaching again would lay the grid out again.
		if (!activity.gridLaidOut) {
			activity.gridLaidOut = true;
			if (activity.adapter != null) {
				activity.setAdapter(activity.adapter);
			}
		}
	}
}
