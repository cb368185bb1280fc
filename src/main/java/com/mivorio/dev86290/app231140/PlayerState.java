/*
 * Lifecycle states mirrored by MediaPlayerWrapper, which starts in IDLE.
 */
package com.mivorio.dev86290.app231140;

public enum PlayerState {

	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASED,
}
