package com.mivorio.dev86290.app231140;

/**
 * The status of Podcast3422_PlaylistManager: what it is doing or how its last job ended. Its name
 * is stored in the manager's preferences and sent in the EXTRA_STATUS of its broadcasts.
 */
public enum CacheError {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING,
}
