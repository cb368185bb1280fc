package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Links a WebView cannot show itself (audio and video files) go to a viewer for their type;
 * other links can be opened in another app.
 */
final class UrlHelper {

	private UrlHelper() {
	}

	/**
	 * The MIME type of the url's file extension, or null when it has none that is known.
	 */
	static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension == null || extension.length() == 0) {
			return null;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}

	/**
	 * True for a link to an audio or video file.
	 */
	static boolean isSpecialUrl(String url) {
		String type = getMimeType(url);
		return type != null && (type.startsWith("audio/") || type.startsWith("video/"));
	}

	/**
	 * Hands the link to a viewer for its type; false when no app can view it.
	 */
	static boolean handleSpecialUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), getMimeType(url));
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/**
	 * Opens the link in another app (ACTION_VIEW); throws ActivityNotFoundException when none can.
	 */
	static void openExternally(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
