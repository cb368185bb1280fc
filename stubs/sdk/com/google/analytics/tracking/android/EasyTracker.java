/*
 * Stand-in for the Google Analytics SDK for Android v2 (com.google.analytics.tracking.android), which no
 * registry serves. Only the classes and members that the app calls, under the library's names.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/** The easy tracker: one tracker for the app, fed by the activities' start and stop. */
public final class EasyTracker {
    private static final EasyTracker INSTANCE = new EasyTracker();
    private static Tracker tracker;
    private Context context;
    private int activeActivities;

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    /** The app's tracker (made when the context is set, or on first use). */
    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(INSTANCE.context).getTracker("easy-tracker");
        }
        return tracker;
    }

    public void setContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        getTracker();
    }

    /** An activity started: records its screen view. */
    public void activityStart(Activity activity) {
        setContext(activity);
        activeActivities++;
        getTracker().sendView(activity.getClass().getName());
    }

    /** An activity stopped. */
    public void activityStop(Activity activity) {
        if (activeActivities > 0) {
            activeActivities--;
        }
        getTracker().record("stop\t" + activity.getClass().getName());
    }
}
