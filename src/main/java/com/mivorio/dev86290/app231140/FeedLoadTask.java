package com.mivorio.dev86290.app231140;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and parses a feed off the main thread, then hands the entries (or null when the feed
 * could not be loaded) to the screen that asked.
 */
final class FeedLoadTask extends AsyncTask<String, Void, EntryCollection> {
	final RSSActivityBase activity;

	FeedLoadTask(RSSActivityBase activity) {
		this.activity = activity;
	}

	@Override
	protected final EntryCollection doInBackground(String... urls) {
		String feedUrl = urls[0];
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					return EntryCollection.parse(in, feedUrl);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final void onPostExecute(EntryCollection result) {
		activity.onFeedLoaded(result);
	}
}
