/*
 * Shows and hides a bottom-docked panel inside a RelativeLayout, optionally by sliding it
 * vertically with an accelerating motion. The constructor reads the slide duration from the view's
 * styled attributes and preloads a fade animation. slide() compares the requested state with
 * isOpen, so repeated calls asking for the same state do nothing.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	Animation.AnimationListener animationListener = null;

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		animationListener = new PanelAnimationListener(this);

		// Create styleable
		int[] sx = StyleableAttrs.SlidingPanel;
		TypedArray styled = context.obtainStyledAttributes(attrs, sx, 0, 0);
		// Index 0 of the styleable array is the duration in milliseconds; without the attribute it
		// stays 300.
		duration = styled.getInt(0, 300);
		styled.recycle();

		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);

	}

	public final void slide(boolean bVisible, boolean bAnimate) {
		if (bVisible != isOpen) {
			Rect rect = new Rect();
			// True when any part of the panel is on screen; a panel that is not visible is closed
			// at once, without animation.
			boolean bVis = getLocalVisibleRect(rect);


			Animation anim = null;

			AnimationSet animSet = new AnimationSet(true);

			isOpen = bVisible;

			if (isOpen) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(params);
				setVisibility(VISIBLE);

				if (bAnimate) {
					// Starts one panel height below its resting place and moves up to it.
					anim = new TranslateAnimation(0F, 0F, getHeight(), 0F);
                }
            } else if (bAnimate && bVis) {
                anim = new TranslateAnimation(0F, 0F, 0F, getHeight());
                // Swap in a listener
                anim.setAnimationListener(animationListener);
                animSet.addAnimation(fadeAnimation);
            } else {
                setVisibility(GONE);
            }

			if (bAnimate && anim != null) {
                animSet.addAnimation(anim);
                animSet.setDuration(duration);
                animSet.setInterpolator(new AccelerateInterpolator(1.0F));
                this.startAnimation(animSet);
			}
		}
	}
}
