/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
 * Only the classes and one-letter members that the app calls; the names are the library's.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/** Records an uncaught exception on the tracker, then hands it to the handler it replaced. */
public final class s implements Thread.UncaughtExceptionHandler {
    private final bn tracker;
    private final v serviceManager;
    private final Thread.UncaughtExceptionHandler original;

    public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        tracker.record("exception\t" + error);
        serviceManager.c();
        if (original != null) {
            original.uncaughtException(thread, error);
        }
    }
}
