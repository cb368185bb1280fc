/*
 * Runnable that starts an animation on a view later. The view is held weakly, and run does nothing
 * once the view is collected, when the animation is null, or when the view is GONE.
 */
package com.mivorio.dev86290.app231140;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		this.viewRef = new WeakReference(view);
		this.animation = animation;
	}

	public final void run() {
		View view = (View)viewRef.get();
		Animation animation = this.animation;
		if (view != null && animation != null && view.getVisibility() != View.GONE) {
			view.startAnimation(animation);
		}
	}
}
