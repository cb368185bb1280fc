/*
 * Stand-in for the AdMob SDK (com.google.ads), which no registry serves. The ad service is not rebuilt:
 * only the names the app calls, and an ad request never fills.
 */
package com.google.ads;

/** An ad request; only its error codes are used. */
public final class AdRequest {
    /** Why no ad was received. */
    public enum ErrorCode {
        INVALID_REQUEST,
        NO_FILL,
        NETWORK_ERROR,
        INTERNAL_ERROR
    }

    private AdRequest() {
    }
}
