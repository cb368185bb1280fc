/*
 * Package-private enum with the two constants STREAM and DOWNLOAD_AND_PLAY.
 */
package com.mivorio.dev86290.app231140;

/*package*/enum PlaybackMode {
	STREAM,
	DOWNLOAD_AND_PLAY,
}
