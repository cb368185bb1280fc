package com.mivorio.dev86290.app231140;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Shows a video's full screen view in place of the page of {@link Youtube37949}. Entering full
 * screen goes through the {@link FullscreenListener}; hiding the view leaves full screen.
 */
final class VideoChromeClient extends WebChromeClient {
	final Youtube37949 youtube;
	final FullscreenListener fullscreenListener;
	private View customView = null;
	private CustomViewCallback customViewCallback = null;

	VideoChromeClient(Youtube37949 youtube, FullscreenListener fullscreenListener) {
		this.youtube = youtube;
		this.fullscreenListener = fullscreenListener;
	}

	final boolean isShowingCustomView() {
		return customView != null;
	}

	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one view at a time: a second request is refused at once.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		youtube.webView.setVisibility(View.GONE);
		youtube.videoLayout.addView(view);
		youtube.videoLayout.setVisibility(View.VISIBLE);
		fullscreenListener.enterFullscreen();
	}

	@Override
	public final void onHideCustomView() {
		if (customView == null) {
			return;
		}
		youtube.videoLayout.removeView(customView);
		youtube.videoLayout.setVisibility(View.GONE);
		youtube.webView.setVisibility(View.VISIBLE);
		customView = null;
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
		youtube.setFullscreen(false);
	}
}
