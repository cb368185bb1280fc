/*
 * Drives page loading for a Website110217 activity. Page start and finish set the activity's
 * isLoading flag and call its loading callbacks, and finishing also syncs cookies.
 * shouldOverrideUrlLoading decides where each navigation goes: special urls are first offered to
 * UrlHelper, then tel, mailto, geo, market and vnd.youtube schemes go to other apps through
 * intents, with a fallback to loading in the WebView if that throws. Other urls open externally
 * when the activity's openLinksExternally is set, and otherwise load in this WebView. lastUrl
 * records the url that each handled branch acted on.
 */
package com.mivorio.dev86290.app231140;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tracks page loading for {@link Website110217} and hands special urls to other apps.
 */
final class WebsiteWebViewClient extends WebViewClient {
	/**
	 * The most recent url handled in {@link #shouldOverrideUrlLoading(WebView, String)}
	 */
	String lastUrl = "";
	final Website110217 website;
	
	WebsiteWebViewClient(Website110217 webActivity) {
		this.website = webActivity;
	}

    @Override
	public final void onLoadResource(WebView view, String url) {
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// Set before the callback so that onLoadingFinished already sees the page as not loading.
		website.isLoading = false;
		website.onLoadingFinished();
		    	
		// sync the cookies
		CookieSyncManager.getInstance().sync();
	}

	@Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    	website.isLoading = true;
    	website.onLoadingStarted();
    }

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}
	
	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	    return super.shouldInterceptRequest(view, url);
	}
		
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;
		// Null or empty urls skip scheme handling and go straight to the external or internal
		// decision below.
		if (url != null && !url.equals("")) {
			Uri uri = Uri.parse(url);
			String urlScheme = null;
			if (uri != null) {
				urlScheme = uri.getScheme();
			}			
			// A special url that UrlHelper handles ends processing here, before any scheme check.
			if (UrlHelper.isSpecialUrl(url) && UrlHelper.handleSpecialUrl(this.website, url)) {
				return true;
			}
			if (urlScheme != null) {
				// Phone links open the dialer with the number filled in rather than placing a
				// call.
				if (urlScheme.equals("tel")) { 			
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						website.startActivity(intent);
						lastUrl = url;
						return true;						
					} catch (Exception e) {
                        // If starting the intent fails, the url is loaded in the WebView instead
                        // and still counts as handled.
                        view.loadUrl(url);
                        lastUrl = url;
                        return true;
					}
				} else if (urlScheme.equals("mailto") ||
						urlScheme.equals("geo") ||
						urlScheme.equals("market")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						website.startActivity(intent);
						lastUrl = url;
						return true;						
					} catch (Exception e) {
                        view.loadUrl(url);
                        lastUrl = url;
                        return true;
					}
				} else if (urlScheme.equals("vnd.youtube")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						website.startActivity(intent);
						lastUrl = url;
						return true;						
					} catch (Exception e) {
                        view.loadUrl(url);
                        lastUrl = url;
                        return true;
					}
				}
			}
		}
		
		if (website.openLinksExternally) {
			try {
                // Asset urls are loaded in the WebView rather than sent to another app.
                if (!URLUtil.isAssetUrl(url)) {
                	try {
                		UrlHelper.openExternally(view.getContext(), url);
                        lastUrl = url;
                        handled = true;
                	} catch (ActivityNotFoundException e) {
                        view.loadUrl(url);
                        lastUrl = url;
                        handled = true;
                	}
                	
                } else {
                	view.loadUrl(url);
                    lastUrl = url;
                    handled = true;
                }
			} catch (Exception e){
				view.loadUrl(url);
                lastUrl = url;
                handled = true;
			}
		} else {
			// This one asset url is left unhandled, so returning false lets the WebView load it
			// itself.
			if (!url.equals("file:///android_asset/webkit/")) {
				view.loadUrl(url);
				lastUrl = url;
				handled = true;
			}			
		}
		// True means this method took over the navigation; false lets the WebView continue as
		// usual.
		return handled;
	}
	
}
