/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
 * Only the classes and one-letter members that the app calls; the names are the library's.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/** The easy tracker: one tracker for the app, fed by the activities' start and stop. */
public final class n {
    private static final n INSTANCE = new n();
    private static bn tracker;
    private Context context;
    private int activeActivities;

    private n() {
    }

    public static n a() {
        return INSTANCE;
    }

    /** The app's tracker (made when the context is set, or on first use). */
    public static synchronized bn b() {
        if (tracker == null) {
            tracker = ap.a(INSTANCE.context).a("easy-tracker");
        }
        return tracker;
    }

    public void a(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        b();
    }

    /** An activity started: records its screen view. */
    public void a(Activity activity) {
        a((Context) activity);
        activeActivities++;
        b().c(activity.getClass().getName());
    }

    /** An activity stopped. */
    public void b(Activity activity) {
        if (activeActivities > 0) {
            activeActivities--;
        }
        b().record("stop\t" + activity.getClass().getName());
    }
}
