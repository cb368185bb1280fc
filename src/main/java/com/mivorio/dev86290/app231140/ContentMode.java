package com.mivorio.dev86290.app231140;

/**
 * What a feed screen does with the entry that is clicked.
 */
enum ContentMode {
	/** The entry's content (its photo and text) opens in the screen's content activity. */
	SHOW_RSS_CONTENT
}
