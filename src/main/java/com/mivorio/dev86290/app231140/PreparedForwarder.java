/*
 * Marks the owning MediaPlayerWrapper as PREPARED when the player finishes preparing, then
 * forwards the event to its preparedListener if one is set.
 */
package com.mivorio.dev86290.app231140;

import android.media.MediaPlayer;

/*package*/final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
		/*package*/final MediaPlayerWrapper owner;

		/*package*/PreparedForwarder(MediaPlayerWrapper owner) {
			this.owner = owner;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			owner.setState(PlayerState.PREPARED);
			if (owner.preparedListener != null) owner.preparedListener.onPrepared(mp);
		}
	}
