package com.mivorio.dev86290.app231140;

import android.os.AsyncTask;

/**
 * Reads a stream's tags (its ICY metadata, StreamMetadataTask.readIcy) in the background for a
 * ResultCallback.
 */
final class StreamTrackInfoTask extends AsyncTask<String, Void, Result> implements CancellableFuture {

	private ResultCallback listener;

	StreamTrackInfoTask(ResultCallback listener) {
		this.listener = listener;
	}

	@Override
	protected final Result doInBackground(String... urls) {
		return StreamMetadataTask.readIcy(urls[0]);
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}

	@Override
	protected final void onPostExecute(Result result) {
		if (!isCancelled() && listener != null) listener.onResult(result);
	}
}
