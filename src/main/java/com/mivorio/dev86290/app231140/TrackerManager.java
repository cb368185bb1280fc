/*
 * Singleton wrapper, reached through TrackerManagerHolder, around a Google Analytics Tracker. init
 * builds the tracker only when the static enabled flag is on and a context is given. The first
 * init that yields a tracker also registers an opt-out listener, sets the dispatch period and
 * installs an exception reporter. Tracking and opt-out calls do nothing until init has created the
 * objects they use.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public final class TrackerManager {
	
	private static boolean enabled = false;
	
	Context appContext;
	private GoogleAnalytics analytics;
	private Tracker tracker;
	
	public static TrackerManager getInstance() {
		return TrackerManagerHolder.INSTANCE;
	}

	TrackerManager() {
	}

	public final void init(Context context) {
		
		// This is read before appContext is set, so it is true only while no earlier init has
		// stored a context.
		boolean firstTime = appContext == null;
		
		if (context != null && enabled) {
			appContext = context.getApplicationContext();
			analytics = GoogleAnalytics.getInstance(context);
			tracker = analytics.getTracker("UA-XXXXXXXX-X");
			tracker.setAnonymizeIp(true);
			tracker.setAppVersion("3.2.9");
		}
		
		if (firstTime && tracker != null) {
			setOptOutListener(new TrackerOptOutListener(this));
			
			// Queued hits are sent every 300 seconds.
			GAServiceManager.getInstance().setDispatchPeriod(300);

			// The reporter is given the previous default handler, so uncaught exceptions are
			// reported and then passed on to it.
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
					tracker,
					GAServiceManager.getInstance(),
					Thread.getDefaultUncaughtExceptionHandler(),
					appContext);

			// Ensure all threads use our custom uncaught exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
	}
	
	public final void setOptOutListener(GoogleAnalytics.AppOptOutCallback listener) {
		if (analytics != null) {
			analytics.requestAppOptOut(listener);
		}
	}
	
	public final void trackPage(String page) {
		if (tracker != null && enabled) {
			tracker.sendView(page);
		}
	}
	
	public final void trackEvent(String category, String action, String label, Long value) {
		if (tracker != null && enabled) {
			// A null label becomes the package name, so the ad events from Analytics are labelled
			// with it.
			String fixed_label = (label == null) ? "com.mivorio.dev86290.app231140" : label;
			tracker.sendEvent(category, action, fixed_label, value);
		}
	}
	
	public final void setOptOut(boolean status) {
		if (analytics != null) {
			analytics.setAppOptOut(status);
		}
	}
	
	public final void sendEmptyEvent() {
		trackEvent("", "", "", 0L);
	}
}
