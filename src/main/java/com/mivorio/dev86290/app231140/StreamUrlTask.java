package com.mivorio.dev86290.app231140;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves a stream item's URL in the background. A .pls or .m3u playlist is read and its first
 * and second entries are the stream URL and its alternate; any other URL is the stream itself. A
 * stream URL that does not answer comes back empty, with the alternate, so the listener can turn
 * to that.
 */
final class StreamUrlTask extends AsyncTask<String, Void, String[]> implements CancellableFuture {

	private static final int TIMEOUT = 10000;

	private UrlResolveListener listener;

	StreamUrlTask(UrlResolveListener listener) {
		this.listener = listener;
	}

	@Override
	protected final String[] doInBackground(String... urls) {
		String url = urls[0];
		List<String> entries = new ArrayList<String>();
		if (isPlaylist(url)) {
			try {
				entries = readPlaylist(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else if (url != null && url.length() > 0) {
			entries.add(url);
		}
		String first = entries.size() > 0 ? entries.get(0) : "";
		String alternate = entries.size() > 1 ? entries.get(1) : "";
		if (first.length() > 0 && !UrlUtils.isUrlReachable(first)) first = "";
		return new String[] { first, alternate };
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(String[] urls) {
		if (!isCancelled() && listener != null) listener.onStreamUrlResolved(urls[0], urls[1]);
	}

	static boolean isPlaylist(String url) {
		if (url == null) return false;
		String path = url.toLowerCase();
		int query = path.indexOf('?');
		if (query != -1) path = path.substring(0, query);
		return path.endsWith(".pls") || path.endsWith(".m3u");
	}

	/**
	 * The stream URLs a playlist names, in order: a .pls names them as FileN=, an .m3u as its lines
	 * that are not comments. Relative entries resolve against the playlist's URL.
	 */
	private static List<String> readPlaylist(String url) throws IOException {
		List<String> entries = new ArrayList<String>();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return entries;
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			boolean pls = url.toLowerCase().contains(".pls");
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				String entry = null;
				if (pls) {
					int equals = line.indexOf('=');
					if (equals > 4 && line.substring(0, 4).equalsIgnoreCase("File")) entry = line.substring(equals + 1).trim();
				}
				else if (line.length() > 0 && !line.startsWith("#")) {
					entry = line;
				}
				if (entry != null) {
					entry = UrlUtils.resolveUrl(entry, url);
					if (entry.length() > 0) entries.add(entry);
				}
			}
			reader.close();
		} finally {
			connection.disconnect();
		}
		return entries;
	}
}
