package com.mivorio.dev86290.app231140;

/**
 * Stores the library's opt-out state, inverted, as "enable_analytics". Does nothing until init
 * sets appContext.
 */
final class TrackerOptOutListener implements com.google.analytics.tracking.android.as {
	
	final TrackerManager manager;
	
	TrackerOptOutListener(TrackerManager manager) {
		this.manager = manager;
	}
	
    @Override
    public final void a(boolean optedOut) {
    	Analytics.setEnabled(manager.appContext, !optedOut);
    }
}
