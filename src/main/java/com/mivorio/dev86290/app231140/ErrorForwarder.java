/*
 * Marks the owning MediaPlayerWrapper as ERROR on a player error, then returns the caller's
 * errorListener answer, or false when no listener is set.
 */
package com.mivorio.dev86290.app231140;

import android.media.MediaPlayer;

/*package*/final class ErrorForwarder implements MediaPlayer.OnErrorListener {
		/*package*/final MediaPlayerWrapper owner;

		/*package*/ErrorForwarder(MediaPlayerWrapper owner) {
			this.owner = owner;
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			owner.setState(PlayerState.ERROR);
			return owner.errorListener != null && owner.errorListener.onError(mp, what, extra);
		}
	}
