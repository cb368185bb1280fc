/*
 * Hides a SlidingPanel when the animation this listener is set on ends; the start and repeat
 * callbacks do nothing.
 */
package com.mivorio.dev86290.app231140;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the SlidingPanel once its slide-out animation has ended.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// GONE also gives up the panel's space in the layout.
		panel.setVisibility(View.GONE);
	}
}
