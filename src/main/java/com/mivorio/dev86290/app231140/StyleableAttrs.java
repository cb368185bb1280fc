package com.mivorio.dev86290.app231140;

/**
 * The attribute arrays of the app's own views (res/values/photo_attrs.xml).
 */
final class StyleableAttrs {
	/** SlidingPanel: index 0 is the slide's duration in ms. */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;

	private StyleableAttrs() {
	}
}
