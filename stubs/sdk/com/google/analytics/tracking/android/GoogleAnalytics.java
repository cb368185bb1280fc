/*
 * Stand-in for the Google Analytics SDK for Android v2 (com.google.analytics.tracking.android), which no
 * registry serves. Only the classes and members that the app calls, under the library's names.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/** The analytics instance (one per process): hands out trackers and keeps the app's opt-out. */
public final class GoogleAnalytics {
    /** Told the app's opt-out state. */
    public interface AppOptOutCallback {
        void reportAppOptOut(boolean optedOut);
    }

    private static GoogleAnalytics instance;
    private final java.util.Map<String, Tracker> trackers = new java.util.HashMap<String, Tracker>();
    private boolean optedOut;

    private GoogleAnalytics() {
    }

    /** The instance for this process. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    static synchronized boolean isOptedOut() {
        return instance != null && instance.optedOut;
    }

    /** The tracker for a property id, made on first use. */
    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** Answers the current opt-out state to the callback. */
    public void requestAppOptOut(AppOptOutCallback callback) {
        if (callback != null) {
            callback.reportAppOptOut(optedOut);
        }
    }

    /** Sets the app-wide opt-out: while it is set, no tracker records a hit. */
    public void setAppOptOut(boolean optOut) {
        optedOut = optOut;
    }
}
