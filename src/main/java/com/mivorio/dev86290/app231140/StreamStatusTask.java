/*
 * Runs one reachability check off the main thread. It hands the listener a StreamResult carrying
 * the URL and its online flag, unless the task was cancelled first.
 */
package com.mivorio.dev86290.app231140;

import android.os.AsyncTask;

/**
 * Checks in the background whether a stream answers (UrlUtils.isUrlReachable). No URL gives the
 * empty result.
 */
final class StreamStatusTask extends AsyncTask<String, Void, StreamResult> implements CancellableFuture {

	private StreamResultListener listener;

	StreamStatusTask(StreamResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected final StreamResult doInBackground(String... urls) {
		String url = urls[0];
		// Null or empty input skips the network call and yields the shared empty instance, which
		// callers compare by reference.
		if (url == null || url.length() == 0) return StreamResult.empty();
		return new StreamResult(url, UrlUtils.isUrlReachable(url));
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(StreamResult result) {
		if (!isCancelled() && listener != null) listener.onStreamResult(result);
	}
}
