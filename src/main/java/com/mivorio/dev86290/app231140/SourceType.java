package com.mivorio.dev86290.app231140;

/**
 * Where an item's audio comes from: a URI to a file (downloadable), an asset in the playlist's
 * folder, or a live stream.
 */
enum SourceType {
	URI,
	ASSET,
	STREAM;

	boolean isStream() {
		return this == STREAM;
	}
}
