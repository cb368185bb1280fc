package com.mivorio.dev86290.app231140;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides the banner once its slide-away animation has ended, so it no longer takes space.
 */
final class BannerHideListener implements Animation.AnimationListener {

	private final WeakReference viewRef;

	BannerHideListener(View view) {
		this.viewRef = new WeakReference(view);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		View view = (View) viewRef.get();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
}
