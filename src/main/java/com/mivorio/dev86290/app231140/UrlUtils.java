/*
 * Static helpers for network media: resolving a possibly relative source against a base URL,
 * checking for an unmetered connection, and probing a URL with a HEAD request. Caught failures are
 * printed and become an empty string or false instead of being thrown.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class UrlUtils {

	public static String resolveUrl(String src, String baseUrl) {
		String fullPath = "";
		if (src != null) {
			// Absolute http, https or rtsp sources pass through unchanged; the length checks keep
			// substring from failing on short strings.
			if ((src.length() > 4 && "http:".equalsIgnoreCase(src.substring(0, 5))) || (src.length() > 5 && "https:".equalsIgnoreCase(src.substring(0, 6))) || (src.length() > 4 && "rtsp:".equalsIgnoreCase(src.substring(0, 5)))) {
				fullPath = src;
			}
			else {
				try {
					URI url = new URI(baseUrl);
					// A relative "a/b" against a base ending in "/dir/list" becomes "/dir/a/b" on
					// the base's scheme and host.
					url = url.resolve(new URI(src));

					if (url != null) {
						fullPath = url.toString();
						// A resolved result that URLUtil does not accept as a URL gives an empty
						// string.
						if (!URLUtil.isValidUrl(fullPath)) fullPath = "";
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
					fullPath = "";
				}
			}
		}
		return fullPath;
	}

	// True only when connected over a non-roaming Wi-Fi or Ethernet link.
	public static boolean isOnUnmeteredNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		boolean unmetered = info != null
				&& !info.isRoaming()
				&& (info.getType() == ConnectivityManager.TYPE_ETHERNET
				|| info.getType() == ConnectivityManager.TYPE_WIFI);
		if (unmetered) {
			// The connected check is made on a second lookup of the active network, not on info.
			NetworkInfo active = getActiveNetworkInfo(context);
			return active != null && active.isConnected();
		}
		return false;
	}

	public static boolean isUrlReachable(String url) {
		boolean result = false;
		if (url != null && url.length() > 0) {
			try {
				URI uri = new URI(url);
				java.net.URL urlFromUri = uri.toURL();

				HttpURLConnection connection = (HttpURLConnection) urlFromUri.openConnection();
				int responseCode = -1;
				try {
					connection.setRequestMethod("HEAD");

					// Connect to source
					responseCode = connection.getResponseCode();
				} finally {
					// The connection is closed whether or not reading the response code throws.
					connection.disconnect();
				}
				// Only an exact 200 counts as reachable; any other code, such as 404, gives false.
				result = (responseCode == 200);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

}
