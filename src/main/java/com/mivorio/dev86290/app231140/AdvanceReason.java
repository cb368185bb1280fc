package com.mivorio.dev86290.app231140;

/**
 * Why a playlist moves on: the user asked (MANUAL) or the current track ended (COMPLETED).
 * Only a completion repeats a track under RepeatMode.ONE_TRACK.
 */
enum AdvanceReason {
	MANUAL,
	COMPLETED
}
