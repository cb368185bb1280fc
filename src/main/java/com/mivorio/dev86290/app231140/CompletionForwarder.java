/*
 * Receives MediaPlayer completion events for a MediaPlayerWrapper, marks it PLAYBACK_COMPLETED,
 * then passes the event on to the wrapper's completionListener when one is set.
 */
package com.mivorio.dev86290.app231140;

import android.media.MediaPlayer;

/*package*/final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
		/*package*/final MediaPlayerWrapper owner;

		/*package*/CompletionForwarder(MediaPlayerWrapper owner) {
			this.owner = owner;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			owner.setState(PlayerState.PLAYBACK_COMPLETED);
			if (owner.completionListener != null) owner.completionListener.onCompletion(mp);
		}
	}
