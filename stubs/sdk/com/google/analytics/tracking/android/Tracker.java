/*
 * Stand-in for the Google Analytics SDK for Android v2 (com.google.analytics.tracking.android), which no
 * registry serves. Only the classes and members that the app calls, under the library's names.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A tracker: records the screen views and events it is given, unless the app opted out. */
public final class Tracker {
    private final String trackingId;
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private boolean anonymizeIp;
    private String appVersion;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Anonymize IP on every hit. */
    public void setAnonymizeIp(boolean anonymize) {
        anonymizeIp = anonymize;
    }

    /** The app version sent with every hit. */
    public void setAppVersion(String version) {
        appVersion = version;
    }

    /** A screen view. */
    public void sendView(String screen) {
        record("appview\t" + screen);
    }

    /** An event. */
    public void sendEvent(String category, String action, String label, Long value) {
        record("event\t" + category + "\t" + action + "\t" + label + "\t" + value);
    }

    void record(String hit) {
        if (!GoogleAnalytics.isOptedOut()) {
            hits.add(hit);
        }
    }

    /** The hits recorded so far, oldest first (the stand-in's own record of what it would send). */
    public List<String> getHits() {
        synchronized (hits) {
            return new ArrayList<String>(hits);
        }
    }
}
