package com.mivorio.dev86290.app231140;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths off the main thread, then tells the callback whether they
 * were all deleted.
 */
final class AsyncFileTask extends AsyncTask<String, Void, Boolean> {

	final DeleteCallback callback;

	AsyncFileTask(final DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(final String... paths) {
		boolean deleted = true;
		for (final String path : paths) {
			if (!new File(path).delete()) {
				deleted = false;
			}
		}
		return deleted;
	}

	@Override
	protected final void onPostExecute(final Boolean deleted) {
		if (callback != null) {
			callback.onDeleteResult(deleted);
		}
	}
}
