package com.mivorio.dev86290.app231140;

import android.app.Activity;

/**
 * The start-up work the app needs done once, when its first screen is created.
 */
final class AppStartup {

	private AppStartup() {
	}

	/**
	 * Gives ConnectivityUtil the application context; until then the network counts as
	 * unavailable.
	 */
	static void initialize(Activity activity) {
		ConnectivityUtil.init(activity);
	}
}
