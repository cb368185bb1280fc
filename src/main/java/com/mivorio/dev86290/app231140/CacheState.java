package com.mivorio.dev86290.app231140;

import android.content.Context;

/**
 * The state of one stream's cache entry, as the cache service keeps it and the screens show it.
 */
enum CacheState {
	NONE(R.string.cache_state_none),
	READY(R.string.cache_state_ready),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	CANCELLED(R.string.cache_state_cancelled),
	ERROR(R.string.cache_state_error),
	PLAYING(R.string.cache_state_playing),
	PAUSED(R.string.cache_state_paused),
	STREAMING(R.string.cache_state_streaming),
	STOPPED(R.string.cache_state_stopped);

	private final int labelId;

	CacheState(int labelId) {
		this.labelId = labelId;
	}

	/** The label the app's strings give this state. */
	String getLabel(Context context) {
		return context.getString(labelId);
	}
}
