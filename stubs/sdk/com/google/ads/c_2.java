/*
 * Stand-in for the AdMob SDK (com.google.ads), which no registry serves. The ad service is not rebuilt:
 * only the names the app calls, and an ad request never fills.
 */
package com.google.ads;

/** An ad view's listener. */
public interface c_2 {
    /** An ad was received. */
    void a();

    /** No ad was received. */
    void a(e error);

    /** The ad was clicked. */
    void b();
}
