/*
 * Kinds of source a MediaPlayerWrapper can record; NONE means no source is set.
 */
package com.mivorio.dev86290.app231140;

public enum DataSourceType {
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI,
}
