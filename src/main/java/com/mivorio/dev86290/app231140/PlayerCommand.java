/*
 * Lists each MediaPlayer call the wrapper makes, with the player states it may be made in and
 * whether it counts as the last action; isAllowedIn checks a state against that set.
 */
package com.mivorio.dev86290.app231140;

import java.util.EnumSet;

/**
 * The calls made on the wrapped MediaPlayer. isAllowedIn follows MediaPlayer's documented table of
 * valid states; PREPARING is transient, so only calls without side effects (and reset/release) are
 * allowed there. Queries polled every second are not tracked as the last action.
 */
public enum PlayerCommand {

	/**
	 * NONE has an empty state set, so isAllowedIn is false for it in every state.
	 */
	NONE(false, EnumSet.noneOf(PlayerState.class)),
	SET_DATA_SOURCE(true, EnumSet.of(PlayerState.IDLE)),
	/**
	 * STOPPED is included so a stopped player can be prepared again before START.
	 */
	PREPARE_ASYNC(true, EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED)),
	START(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
	PAUSE(true, EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
	STOP(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
	SEEK_TO(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
	/**
	 * Every PlayerState except RELEASED, including PREPARING.
	 */
	RESET(true, EnumSet.complementOf(EnumSet.of(PlayerState.RELEASED))),
	SET_LOOPING(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
	SET_VOLUME(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
	/**
	 * Same states as GET_CURRENT_POSITION, but IS_PLAYING is recorded as the last action and the
	 * position query is not.
	 */
	IS_PLAYING(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
	GET_CURRENT_POSITION(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARING, PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
	/**
	 * Needs a prepared player: IDLE, INITIALIZED and PREPARING are left out.
	 */
	GET_DURATION(false, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED));

	/**
	 * Whether the call is recorded as the player's last action.
	 */
	private final boolean tracked;
	private final EnumSet<PlayerState> allowedStates;

	PlayerCommand(boolean tracked, EnumSet<PlayerState> allowedStates) {
		this.tracked = tracked;
		this.allowedStates = allowedStates;
	}

	public final boolean isTracked() {
		return tracked;
	}

	public final boolean isAllowedIn(PlayerState state) {
		// A null state is never allowed. For example, START in STOPPED returns false, because
		// START's set lacks STOPPED and the player must be prepared again first.
		return state != null && allowedStates.contains(state);
	}
}
