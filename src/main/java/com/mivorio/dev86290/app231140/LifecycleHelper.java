package com.mivorio.dev86290.app231140;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The banner's part in a screen's lifecycle. Every ad network is off in this build, so the
 * banner is a NullBanner: it is never enabled, and its slot stays hidden and shows nothing.
 */
final class LifecycleHelper {

	private static AnimatedBannerView banner;
	private static AdFallbackChain fallbackChain;

	private LifecycleHelper() {
	}

	/**
	 * A screen without a container: the banner goes into the screen's banner stub, if it has one.
	 */
	static void onCreate(Activity activity) {
		createBanner();
		banner.injectInto(activity);
	}

	/**
	 * The banner is added at the end of the container, sliding down out of the way on small
	 * screens.
	 */
	static void onCreate(Activity activity, LinearLayout container) {
		createBanner();
		banner.showBanner(activity, container, ExpandDirection.DOWN);
	}

	private static void createBanner() {
		if (fallbackChain == null) {
			fallbackChain = new AdFallbackChain();
		}
		banner = new NullBanner();
		banner.host = fallbackChain;
	}

	static void onStart() {
	}

	static void onResume(Activity activity) {
		AdFallbackChain.resetNetworks();
	}

	static void onPause() {
		AdFallbackChain.clearNetworks();
	}

	/**
	 * Runs before onPause.
	 */
	static void onPauseCleanup() {
	}

	static void onStop() {
	}

	/**
	 * The screen is being left: its banner and the fallback networks are released.
	 */
	static void onBackPressed(Activity activity) {
		AdFallbackChain.releaseNetworks();
		banner = null;
	}
}
