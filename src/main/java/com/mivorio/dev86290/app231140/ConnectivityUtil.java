package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks. The application context is given once where the app starts
 * (AppStartup, and each service that asks); until then the network counts as unavailable.
 */
final class ConnectivityUtil {

	private static Context appContext;

	private ConnectivityUtil() {
	}

	static void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	static boolean isNetworkAvailable() {
		if (appContext == null) {
			return false;
		}
		ConnectivityManager manager =
				(ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
