/*
 * Receives AdMob banner events and clicks on the ad area. A loaded ad is recorded in Analytics and
 * resets the fallback handler through onContentChanged. A failed load hides the ad view found by
 * viewId inside the given view, then passes that view to onAnchorSelected so a substitute can be
 * placed.
 */
package com.mivorio.dev86290.app231140;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.lang.ref.WeakReference;

public final class AdViewListener implements AdListener, View.OnClickListener {

	/**
	 * The view and the handler are held weakly, so a pending ad callback does not keep them from
	 * being collected; each one is checked for null before use.
	 */
	final WeakReference viewRef;
	final int fallbackIndex;
	final int viewId;
	final WeakReference callbackRef;
	
	public AdViewListener(View view, int viewId, AdFallbackHandler callback) {
		super();
		this.viewRef = new WeakReference(view);
		this.fallbackIndex = 0;
		this.viewId = viewId;
		
    	
		this.callbackRef = new WeakReference(callback);
	}

	@Override
	public final void onReceiveAd() {
		
		Analytics.onAdReceived();
		
		AdFallbackHandler callback = (AdFallbackHandler) callbackRef.get();
		if (callback != null) {
			callback.onContentChanged();
		}
	}
	
	@Override
	public final void onFailedToReceiveAd(AdRequest.ErrorCode e) {
		
		
		if (viewRef != null) {
			View view = (View)viewRef.get();
			if (view != null) {
				View adView = view.findViewById(viewId);
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
				// The ad view is set GONE before the handler is called, so the failed ad takes no
				// layout space once the substitute goes in.
				AdFallbackHandler callback = (AdFallbackHandler) callbackRef.get();
				if (callback != null) {
					callback.onAnchorSelected(view);
				}
			}
		}
		
		// The failure is recorded even when the view or the handler has already been collected.
		Analytics.onAdFailed();
		
	}

	@Override
	public final void onPresentScreen() {
		Analytics.onAdClicked();
	}

	@Override
	public final void onClick(View view) {
    	Context context = view.getContext();
    	if (context != null) {
			String weburl = "http://www.appmaker.example";
    		try {
				UrlHelper.openExternally(context, weburl);
			} catch (ActivityNotFoundException e) {
				// An ActivityNotFoundException from UrlHelper.openExternally becomes a short toast
				// instead of a crash.
				Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
			}
    	}
	}
}
