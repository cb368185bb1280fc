/*
 * Stand-in for the Google Analytics SDK for Android v2 (com.google.analytics.tracking.android), which no
 * registry serves. Only the classes and members that the app calls, under the library's names.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

/** The service manager: the dispatch period and a manual dispatch. Nothing is sent anywhere. */
public final class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();
    private int dispatchPeriodSeconds = 1800;
    private int dispatchCount;

    private GAServiceManager() {
    }

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setDispatchPeriod(int seconds) {
        dispatchPeriodSeconds = seconds;
    }

    /** Dispatch now: the stand-in has nowhere to send to, so it only counts the request. */
    public void dispatch() {
        dispatchCount++;
    }
}
