package com.mivorio.dev86290.app231140;

/**
 * The state of a playlist job (a PlaylistCache load or write, a PlaylistExpander expansion).
 */
public enum JobState {
	PENDING,
	RUNNING,
	DONE,
	ERROR,
	CANCELLED,
}
