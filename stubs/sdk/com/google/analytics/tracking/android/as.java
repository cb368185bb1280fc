/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry serves.
 * Only the classes and one-letter members that the app calls; the names are the library's.
 * It records the hits it is given and honours opt-out; it sends nothing.
 */
package com.google.analytics.tracking.android;

/** Told the app's opt-out state. */
public interface as {
    void a(boolean optedOut);
}
