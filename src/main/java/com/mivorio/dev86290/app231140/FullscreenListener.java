package com.mivorio.dev86290.app231140;

/**
 * Told when a video asks to be shown full screen.
 */
interface FullscreenListener {
	void enterFullscreen();
}
