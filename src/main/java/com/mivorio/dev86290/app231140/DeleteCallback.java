package com.mivorio.dev86290.app231140;

/**
 * Told by AsyncFileTask, on the main thread, whether the file was deleted.
 */
interface DeleteCallback {

	void onDeleteResult(boolean deleted);
}
