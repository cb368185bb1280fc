/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
 * Only the classes and one-letter members that the app calls; the names are the library's.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/** The analytics instance (one per process): hands out trackers and keeps the app's opt-out. */
public final class ap {
    private static ap instance;
    private final java.util.Map<String, bn> trackers = new java.util.HashMap<String, bn>();
    private boolean optedOut;

    private ap() {
    }

    /** The instance for this process. */
    public static synchronized ap a(Context context) {
        if (instance == null) {
            instance = new ap();
        }
        return instance;
    }

    static synchronized boolean isOptedOut() {
        return instance != null && instance.optedOut;
    }

    /** The tracker for a property id, made on first use. */
    public synchronized bn a(String trackingId) {
        bn tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new bn(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** Answers the current opt-out state to the callback. */
    public void a(as callback) {
        if (callback != null) {
            callback.a(optedOut);
        }
    }

    /** Sets the app-wide opt-out: while it is set, no tracker records a hit. */
    public void b(boolean optOut) {
        optedOut = optOut;
    }
}
