package com.mivorio.dev86290.app231140;

/**
 * How a playlist came to be; MANUAL is one built from the app's own playlist and tracks.
 */
enum PlaylistType {
	MANUAL
}
