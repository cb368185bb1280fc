package com.mivorio.dev86290.app231140;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Utility class for checking whether the screen is large.
 */
public final class LargeScreenUtils {
	
	/**
	 * Returns whether the screen height is above the small screen threshold.
	 * 
	 * @return Whether the screen is large enough.
	 */
	public static boolean isLargeScreen(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		// An Activity measures its window's default display, and any other context uses the
		// display metrics from its resources.
		if (context != null && context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();	
			wm.getDefaultDisplay()
				.getMetrics(metrics);
		} else {
			Resources resources = null;
			if (context != null) {
				resources = context.getResources();
			}
			metrics = new DisplayMetrics();
			if (resources != null) {
				metrics = resources.getDisplayMetrics();
			}
		}
		
		// Defaults to large, so a null context reports a large screen.
		boolean isLargeScreen = true;
		if (context != null && metrics != null) {
			// The threshold is in pixels, and a height of exactly 500 counts as small. For
			// example, 480 px is small and 800 px is large.
			final int smallScreenHeightThreshold = 500;
			if (metrics.heightPixels <= smallScreenHeightThreshold) {
				isLargeScreen = false;
			}
		}
		return isLargeScreen;		
	}
}
