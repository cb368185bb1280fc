/*
 * Saves a photo from its URL into the public pictures folder on a background thread, then hands
 * onPhotoSaved the saved file's absolute path, or null on any failure, on the main thread.
 */
package com.mivorio.dev86290.app231140;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a photo into the pictures folder under its own file name, off the main thread.
 */
final class PhotoSaveTask extends AsyncTask<String, Void, String> {
	final RSSPhotoContentActivity activity;

	PhotoSaveTask(RSSPhotoContentActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(String... urls) {
		String url = urls[0];
		// A null url or unavailable external storage ends the task with null before any network
		// use.
		if (url == null || !ConnectivityUtil.isExternalStorageAvailable()) {
			return null;
		}
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The file name is the URL's last path segment, so a URL ending in /photos/cat.jpg saves
		// as cat.jpg, overwriting any file of that name.
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null || (!folder.isDirectory() && !folder.mkdirs())) {
			return null;
		}
		File file = new File(folder, name);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// A non-200 response returns null before the file is created.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					// The finally block closes the streams even when the copy throws partway.
					out.close();
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed, so a failed save leaves no truncated photo.
			file.delete();
			return null;
		}
		return file.getAbsolutePath();
	}

	@Override
	protected final void onPostExecute(String path) {
		activity.onPhotoSaved(path);
	}
}
