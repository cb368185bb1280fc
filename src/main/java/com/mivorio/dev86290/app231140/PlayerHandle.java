/*
 * Holds a fixed reference to one MediaPlayerWrapper, which caches and reuses a single instance.
 */
package com.mivorio.dev86290.app231140;

public final class PlayerHandle {

	final MediaPlayerWrapper player;

	public PlayerHandle(MediaPlayerWrapper player) {
		this.player = player;
	}

}
