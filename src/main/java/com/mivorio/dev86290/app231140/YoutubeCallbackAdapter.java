/*
 * Passes the listener's enter-fullscreen event on to Youtube37949 by switching fullscreen on.
 */
package com.mivorio.dev86290.app231140;

final class YoutubeCallbackAdapter implements FullscreenListener {
	final Youtube37949 youtube;

	YoutubeCallbackAdapter(Youtube37949 youtube) {
		this.youtube = youtube;
	}

	@Override
	public final void enterFullscreen() {
		youtube.setFullscreen(true);
	}	
};
