/*
 * Stand-in for the Google Analytics SDK for Android v2 (com.google.analytics.tracking.android), which no
 * registry serves. Only the classes and members that the app calls, under the library's names.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/** Records an uncaught exception on the tracker, then hands it to the handler it replaced. */
public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        tracker.record("exception\t" + error);
        serviceManager.dispatch();
        if (original != null) {
            original.uncaughtException(thread, error);
        }
    }
}
