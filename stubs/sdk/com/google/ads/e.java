/*
 * Stand-in for the AdMob SDK (com.google.ads), which no registry serves. The ad service is not rebuilt:
 * only the names the app calls, and an ad request never fills.
 */
package com.google.ads;

/** Why no ad was received. */
public enum e {
    INVALID_REQUEST,
    NO_FILL,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
