/*
 * Wraps an Android MediaPlayer and mirrors its lifecycle in a PlayerState field, which callbacks
 * and calls move forward. Guarded calls record the command through setAction, then ask
 * PlayerCommand's isAllowedIn about the current state and either throw IllegalStateException or
 * return a default. Prepared, completion and error callbacks go to three forwarder objects, which
 * update the state before passing the event to the caller's listener fields. For http, https or
 * rtsp sources, the wrapper estimates the playback position from wall-clock time until the player
 * reports a nonzero position.
 */
package com.mivorio.dev86290.app231140;

import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaPlayerWrapper {

	/**
	 * Created on the first getHandle call and reused afterwards.
	 */
	private PlayerHandle handle;

	MediaPlayer player;
	PlayerState state;
	PlayerCommand lastAction;
	private PlayerCallback callback;
	private StateListener stateListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
	/**
	 * Set together by setDataSource and cleared by recreate; read by isNetworkSource and
	 * isFileSource.
	 */
	DataSourceType sourceType = DataSourceType.NONE;
	String dataSource = "";
	/**
	 * Wall-clock millisecond time at which streamed playback last started being counted; 0 means
	 * the clock is not running.
	 */
	long playStartTime;
	/**
	 * Stream position in milliseconds banked before playStartTime; pause adds each finished run to
	 * it.
	 */
	private long accumulatedPosition;
	/**
	 * True after setDataSource with an http, https or rtsp source; cleared once getCurrentPosition
	 * gets a nonzero position from the player.
	 */
	boolean isStreaming;
	/**
	 * Caller listeners, reached through the forwarders only after the state has been updated.
	 */
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;

	MediaPlayerWrapper() {
		player = new MediaPlayer();
		state = PlayerState.IDLE;
		lastAction = PlayerCommand.NONE;
		// The forwarder fields are declared further down, but field initializers run before this
		// body, so they are non-null here.
		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);
		player.setOnErrorListener(internalErrorListener);
	}

	/**
	 * Releases the current player and starts over with a fresh one in IDLE, clearing all source
	 * and stream-position tracking; the new MediaPlayer has no listeners, so the internal
	 * forwarders and any optional listeners kept in fields are attached again.
	 */
	public final void recreate() {
		player.release();
		player = new MediaPlayer();
		setState(PlayerState.IDLE);
		lastAction = PlayerCommand.NONE;
		sourceType = DataSourceType.NONE;
		dataSource = "";
		playStartTime = accumulatedPosition = 0;
		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);
		player.setOnErrorListener(internalErrorListener);
		if (bufferingUpdateListener != null) player.setOnBufferingUpdateListener(bufferingUpdateListener);
		if (infoListener != null) player.setOnInfoListener(infoListener);
		if (seekCompleteListener != null) player.setOnSeekCompleteListener(seekCompleteListener);
		if (videoSizeChangedListener != null) player.setOnVideoSizeChangedListener(videoSizeChangedListener);
	}

	public final void setVolume(float leftVolume, float rightVolume) {
		// The command is recorded before the permission check, so a tracked command shows up in
		// lastAction even when it is rejected.
		setAction(PlayerCommand.SET_VOLUME);
		if (!isActionAllowed(PlayerCommand.SET_VOLUME)) throw new IllegalStateException();
		player.setVolume(leftVolume, rightVolume);
	}

	public final void seekTo(int msec) {
		setAction(PlayerCommand.SEEK_TO);
		if (!isActionAllowed(PlayerCommand.SEEK_TO)) throw new IllegalStateException();
		player.seekTo(msec);

		// Restarts the stream estimate at the target: seeking to 30000 while STARTED and reading
		// 2000 ms later, with the player still at 0, gives 32000.
		if (isStreaming) {
			accumulatedPosition = msec;
			playStartTime = state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
		}
	}

	public final int getCurrentPosition() {
		setAction(PlayerCommand.GET_CURRENT_POSITION);
		// Stays 0 when the current state does not allow the query.
		int result = 0;
		if (isActionAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
			if (isStreaming) {
				result = player.getCurrentPosition();
				// A nonzero report means the player now knows the position, so the estimate is
				// dropped for good by clearing isStreaming.
				if (result != 0) {
					accumulatedPosition = playStartTime = 0;
					isStreaming = false;
				}
				else {
					// Streams may report 0 for a while; estimate the position from elapsed time
					if (accumulatedPosition > 0 || playStartTime > 0) {
						// Banked time plus the current run: 5000 banked and a run started 3000 ms
						// ago gives 8000.
						result = (int) (accumulatedPosition + (playStartTime > 0 ? (System.currentTimeMillis() - playStartTime) : 0));
					}
				}
			}
			else result = player.getCurrentPosition();
		}

		return result;
	}

	final void setAction(PlayerCommand action) {
		// Only commands whose isTracked is true overwrite lastAction.
		if (action.isTracked()) lastAction = action;
	}

	final void setState(PlayerState s) {
		if (s != state) {
			state = s;
		}
	}

	public final void setDataSource(String path) throws IOException {
		setAction(PlayerCommand.SET_DATA_SOURCE);
		// Only an IDLE player accepts a source; otherwise call reset or recreate first.
		if (state != PlayerState.IDLE) throw new IllegalStateException();
		try {
			player.setDataSource(path);
			sourceType = DataSourceType.PATH_OR_URL;
			dataSource = path;
			setState(PlayerState.INITIALIZED);
			// Must follow the change to INITIALIZED, because isNetworkSource answers false unless
			// isInUse sees a state such as INITIALIZED.
			isStreaming = isNetworkSource();
		} catch (IllegalArgumentException e) {
			// Each failure moves the wrapper to ERROR before the same exception is rethrown.
			setState(PlayerState.ERROR);
			throw e;
		} catch (IllegalStateException e) {
			setState(PlayerState.ERROR);
			throw e;
		} catch (IOException e) {
			setState(PlayerState.ERROR);
			throw e;
		}
	}

	public final void setLooping(boolean looping) {
		setAction(PlayerCommand.SET_LOOPING);
		if (!isActionAllowed(PlayerCommand.SET_LOOPING)) throw new IllegalStateException();
		player.setLooping(looping);
	}

	public final boolean isInUse() {
		// Calls isPlaying, which sets lastAction to IS_PLAYING when that command is tracked, so
		// checking isInUse can change lastAction.
		return isPlaying() || isPaused() || state == PlayerState.INITIALIZED || state == PlayerState.PREPARING || state == PlayerState.PREPARED || state == PlayerState.PLAYBACK_COMPLETED;
	}

	public final boolean isActionAllowed(PlayerCommand command) {
		return command.isAllowedIn(state);
	}

	public final boolean isNetworkSource() {
		boolean result = false;
		if (isInUse()) {
			if (sourceType == DataSourceType.PATH_OR_URL) {
				String source = dataSource;
				// Case-insensitive scheme prefix test; each length check keeps substring within a
				// short string, so "HTTP:x" counts but "http" does not.
				if (source != null
						&& ((source.length() > 4 && "http:".equalsIgnoreCase(source.substring(0, 5)))
						|| (source.length() > 5 && "https:".equalsIgnoreCase(source.substring(0, 6)))
						|| (source.length() > 4 && "rtsp:".equalsIgnoreCase(source.substring(0, 5))))) {
					result = true;
				}
			}
		}
		return result;
	}

	public final boolean isFileSource() {
		boolean result = false;
		if (isInUse()) {
			if (sourceType == DataSourceType.PATH_OR_URL) {
				String source = dataSource;
				// Same guarded, case-insensitive prefix test for a "file:" scheme.
				if (source != null
						&& source.length() > 4
						&& "file:".equalsIgnoreCase(source.substring(0, 5))) {
					result = true;
				}
			}
		}
		return result;
	}

	public final boolean isPlaying() {
		setAction(PlayerCommand.IS_PLAYING);
		boolean result = false;
		// Returns false without asking the player when the state does not allow the query.
		if (isActionAllowed(PlayerCommand.IS_PLAYING)) result = player.isPlaying();
		return result;
	}

	public final boolean isPaused() {
		return state == PlayerState.PAUSED;
	}

	public final void pause() {
		setAction(PlayerCommand.PAUSE);
		if (!isActionAllowed(PlayerCommand.PAUSE)) throw new IllegalStateException();
		player.pause();

		// Banks the elapsed run: started at 10000 and paused at 14000, with 2000 banked, leaves
		// 6000 banked and stops the clock.
		if (isStreaming && playStartTime > 0) {
			accumulatedPosition += (System.currentTimeMillis() - playStartTime);
			playStartTime = 0;
		}

		setState(PlayerState.PAUSED);
	}

	public final void reset() {
		setAction(PlayerCommand.RESET);
		// Unlike the guarded commands, reset is not checked against the state before the player is
		// reset.
		player.reset();

		if (isStreaming) {
			playStartTime = accumulatedPosition = 0;
		}

		setState(PlayerState.IDLE);
	}

	public final PlayerHandle getHandle() {
		if (handle == null) handle = new PlayerHandle(this);
		return handle;
	}

	/**
	 * Forwarders are created along with the wrapper; recreate hands the same instances to each new
	 * player.
	 */
	private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);

	private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);

	private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);

}
