package com.mivorio.dev86290.app231140;

/**
 * The play order of a playlist.
 */
enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE
}
