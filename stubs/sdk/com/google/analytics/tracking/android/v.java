/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
 * Only the classes and one-letter members that the app calls; the names are the library's.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

/** The service manager: the dispatch period and a manual dispatch. Nothing is sent anywhere. */
public final class v {
    private static final v INSTANCE = new v();
    private int dispatchPeriodSeconds = 1800;
    private int dispatchCount;

    private v() {
    }

    public static v a() {
        return INSTANCE;
    }

    public void a(int seconds) {
        dispatchPeriodSeconds = seconds;
    }

    /** Dispatch now: the stand-in has nowhere to send to, so it only counts the request. */
    public void c() {
        dispatchCount++;
    }
}
