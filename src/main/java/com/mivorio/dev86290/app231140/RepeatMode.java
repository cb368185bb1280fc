package com.mivorio.dev86290.app231140;

/**
 * What a playlist does at its ends: stop (OFF), repeat the current track on completion (ONE_TRACK)
 * or wrap around (ALL_TRACKS).
 */
enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
