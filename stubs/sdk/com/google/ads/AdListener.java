/*
 * Stand-in for the AdMob SDK (com.google.ads), which no registry serves. The ad service is not rebuilt:
 * only the names the app calls, and an ad request never fills.
 */
package com.google.ads;

/** An ad view's listener. */
public interface AdListener {
    /** An ad was received. */
    void onReceiveAd();

    /** No ad was received. */
    void onFailedToReceiveAd(AdRequest.ErrorCode error);

    /** The ad was clicked and shows its screen. */
    void onPresentScreen();
}
