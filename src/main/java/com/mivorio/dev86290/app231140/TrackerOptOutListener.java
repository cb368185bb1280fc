/*
 * Registered by TrackerManager.init. It stores the inverse of the library's opt-out state in
 * enable_analytics, and does nothing while appContext is null.
 */
package com.mivorio.dev86290.app231140;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class TrackerOptOutListener implements GoogleAnalytics.AppOptOutCallback {
	
	final TrackerManager manager;
	
	TrackerOptOutListener(TrackerManager manager) {
		this.manager = manager;
	}
	
    @Override
    public final void reportAppOptOut(boolean optedOut) {
    	Analytics.setEnabled(manager.appContext, !optedOut);
    }
}
