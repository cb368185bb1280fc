package com.mivorio.dev86290.app231140;

import android.content.Context;

/**
 * Utility class for checking whether we have a small screen.
 */
public final class SmallScreenUtils {
	
	/**
	 * Returns whether the screen height is too small.
	 * 
	 * @return Whether the screen is too small. 
	 */
	public static boolean isSmallScreen(Context context) {
		// The exact complement of isLargeScreen, so a null context never counts as small.
		return !LargeScreenUtils.isLargeScreen(context);
	}
}
