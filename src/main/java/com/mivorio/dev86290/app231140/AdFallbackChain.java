/*
 * Picks a substitute banner after an ad fails to load. AdViewListener calls onAnchorSelected with
 * the view that held the failed ad, which advances fallbackIndex and scans positions up to
 * maxNetworks. A successful ad calls onContentChanged, which puts the index back to 0. The
 * counters and network objects are static, so every instance shares one position in the chain and
 * one object per network.
 */
package com.mivorio.dev86290.app231140;

import android.view.View;

public final class AdFallbackChain implements AdFallbackHandler {

	private final static int maxNetworks;
	
	private final static boolean leadBoltEnabled = false;
	private final static boolean otherEnabled = false;

	/**
	 * Position in the fallback chain, shared by all instances: 0 after a successful ad, and raised
	 * by one on each failure before the scan.
	 */
	private static int fallbackIndex;
	
	/**
	 * The banner objects live in static fields; onAnchorSelected creates leadBoltNetwork on first
	 * use and reuses it on later failures.
	 */
	private static FirstFallbackNetwork adNetworkA;
	private static NullBanner nullBanner;
	private static SecondFallbackNetwork adNetworkB;
	private static LeadBoltBanner leadBoltNetwork;
	private static EmptyBanner emptyBanner;
	private static ThirdFallbackNetwork adNetworkC;
	private static FourthFallbackNetwork adNetworkD;
	
	static {
		// maxNetworks is the larger of the counted optional networks and 7. With leadBoltEnabled
		// false, networkCount stays 0 and max(0, 7) gives 7.
		int networkCount = 0;
		
		if (leadBoltEnabled) {
			networkCount++;
		}
		
		int adNetworks = 7;
		maxNetworks = Math.max(networkCount, adNetworks);
	}
	private static int primaryIndex = -1;
	private static int secondaryIndex = -1;
	private static int tertiaryIndex = -1;
	private static int retryCount = 0;
	private static int bannerIndex = -1;
	private static int interstitialIndex = -1;
	private static int nativeIndex = -1;
	private static int videoIndex = -1;
	private static int splashIndex = -1;
	private static int popupIndex = -1;
	private static int exitIndex = -1;
	private static int offerIndex = -1;
	private static int fullscreenIndex = -1;
	private static int notificationIndex = -1;
	
	private static boolean loaded = false;
	
	static void resetNetworks() {
		if (adNetworkA != null) {
			FirstFallbackNetwork adListener = adNetworkA;
		}
		if (nullBanner != null) {
			NullBanner nullBanner = AdFallbackChain.nullBanner;
		}
		if (adNetworkB != null) {
			SecondFallbackNetwork adListener = adNetworkB;
		}
		if (leadBoltNetwork != null) {
			LeadBoltBanner clickProvider = leadBoltNetwork;
		}
		if (emptyBanner != null) {
			EmptyBanner emptyBanner = AdFallbackChain.emptyBanner;
		}
		if (adNetworkC != null) {
			ThirdFallbackNetwork adListener = adNetworkC;
		}
		if (adNetworkD != null) {
			FourthFallbackNetwork adListener = adNetworkD;
		}
	}
	
	static void clearNetworks() {
		if (adNetworkA != null) {
			FirstFallbackNetwork adListener = adNetworkA;
		}
		if (nullBanner != null) {
			NullBanner nullBanner = AdFallbackChain.nullBanner;
		}
		if (adNetworkB != null) {
			SecondFallbackNetwork adListener = adNetworkB;
		}
		if (leadBoltNetwork != null) {
			LeadBoltBanner clickProvider = leadBoltNetwork;
		}
		if (emptyBanner != null) {
			EmptyBanner emptyBanner = AdFallbackChain.emptyBanner;
		}
		if (adNetworkC != null) {
			ThirdFallbackNetwork adListener = adNetworkC;
		}
		if (adNetworkD != null) {
			FourthFallbackNetwork adListener = adNetworkD;
		}
	}
	
	static void releaseNetworks() {

		if (adNetworkA != null) {
			FirstFallbackNetwork adListener = adNetworkA;
		}

		if (nullBanner != null) {
			NullBanner nullBanner = AdFallbackChain.nullBanner;
		}
		
		if (adNetworkB != null) {
			SecondFallbackNetwork adListener = adNetworkB;
		}
		if (leadBoltNetwork != null) {
			LeadBoltBanner clickProvider = leadBoltNetwork;
		}
		if (emptyBanner != null) {
			EmptyBanner emptyBanner = AdFallbackChain.emptyBanner;
		}
		if (adNetworkC != null) {
			ThirdFallbackNetwork adListener = adNetworkC;
		}
		if (adNetworkD != null) {
			FourthFallbackNetwork adListener = adNetworkD;
		}
		
	}
	
	@Override
	public final void onContentChanged() {
		fallbackIndex = 0;
	}

	/**
	 * Scans from the new fallbackIndex up to maxNetworks inclusive and takes the first position
	 * that applies; a null anchor leaves the index unchanged.
	 */
	@Override
	public final void onAnchorSelected(View anchor) {
		if (anchor != null) {

			AnimatedBannerView network = null;
			// The index is raised before the loop, so the first failure after onContentChanged
			// starts the scan at 1 and the second starts it at 2.
			fallbackIndex++;
			for (int i = fallbackIndex; i <= maxNetworks; i++) {
				int fallbackEntry = -1;
				// A position is taken only when its network is enabled and the loop index equals
				// that network's entry number.
				if (leadBoltEnabled && i == fallbackEntry) {
					if (leadBoltNetwork == null) {
						leadBoltNetwork = new LeadBoltBanner();
					}
					network = leadBoltNetwork;
					break;
				}
			}
			// The chosen banner is pointed back at this chain and marked as a fallback before its
			// view is built.
			if (network != null) {
				network.host = this;
				network.isFallback = true;
			}
			if (network != null) {
				int layoutId = network.getLayoutId();
				// ViewReplacer.replaceView gets the anchor and the banner's layout id; setupView
				// runs only when it returns a view.
				View networkView = ViewReplacer.replaceView(anchor, layoutId);
				if (networkView != null) {
					network.setupView(networkView);
				}
			}
		}
	}
}
