/*
 * Static front for analytics that sends each call to the backends whose flag is on: EasyTracker
 * for Google Analytics, TrackerManager, and the empty NullTracker. initialize sets the context on
 * those backends and marks the class initialized. reportStart and reportStop follow the activity
 * lifecycle, and the ad listener reports through onAdReceived, onAdClicked and onAdFailed. The
 * user's choice is kept in default SharedPreferences under enable_analytics, which
 * setupPreferences ties to a checkbox.
 */
package com.mivorio.dev86290.app231140;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.EasyTracker;

public final class Analytics {
	
	/**
	 * These switches are fixed in this class; the reporting methods read them to decide which
	 * backends get each call.
	 */
	private static boolean googleEnabled = true;
	private static boolean trackerEnabled = false;
	private static boolean nullEnabled = false;
	private static boolean initialized = false;
	
	static void reportStop(Activity activity) {
		
		if (googleEnabled) {
			// Google Analytics
			EasyTracker.getInstance().activityStop(activity);
		}
		
		if (trackerEnabled) {
			// App Analytics
			TrackerManager.getInstance().sendEmptyEvent();
		}
		
		if (nullEnabled) {
			// App Analytics
			NullTracker nullTracker = NullTrackerHolder.INSTANCE;
		}

	}

	/**
	 * page goes only to TrackerManager.trackPage, while EasyTracker gets the activity itself.
	 */
	static void reportStart(Activity activity, String page) {
		
		if (googleEnabled) {
			// Google Analytics
			EasyTracker.getInstance().activityStart(activity);
		}
		
		if (trackerEnabled) {
			// App Analytics
			TrackerManager.getInstance().trackPage(page);
		}

		if (nullEnabled) {
			// App Analytics
			NullTracker nullTracker = NullTrackerHolder.INSTANCE;
		}
		
	}
	
	static void initialize(Context context) {
		initialized = true;
		
		if (googleEnabled) {
			// Google Analytics
			EasyTracker.getInstance().setContext(context);
		}
		
		if (trackerEnabled) {
			// App Analytics
			TrackerManager.getInstance().init(context);
		}
		
		if (nullEnabled) {
			// App Analytics
			NullTracker nullTracker = NullTrackerHolder.INSTANCE;
		}
		
	}
	
	/**
	 * Stores the opt-in flag, and commit writes it before returning. A null context leaves the
	 * stored value as it was.
	 */
	static void setEnabled(Context context, boolean enabled) {
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("enable_analytics", enabled);
				editor.commit();
			}
		}
	}
	
	static void setupPreferences(SherlockPreferenceActivity activity) {
		// Nothing is added to the preference screen when no backend is enabled.
		if (isAnyEnabled()) {
			activity.addPreferencesFromResource(R.xml.analytics_prefs);
			
			final CheckBoxPreference enable_analytics = (CheckBoxPreference) activity.findPreference("enable_analytics");
			if (enable_analytics != null) {

				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				if (prefs != null) {

					// Synchronize local pref with setting from analytics library
					final PreferenceSyncListener syncListener = new PreferenceSyncListener(prefs, enable_analytics);
					// With TrackerManager on, its opt-out state is pushed into the stored flag and
					// the checkbox through syncListener, and checkbox changes go to
					// TrackerPrefListener. The NullTracker branch applies only when TrackerManager
					// is off.
					if (trackerEnabled) {
						TrackerManager.getInstance().setOptOutListener(syncListener);
						final TrackerPrefListener prefListener = new TrackerPrefListener();
						enable_analytics.setOnPreferenceChangeListener(prefListener);
					}
					else if (nullEnabled) {
						NullTracker nullTracker = NullTrackerHolder.INSTANCE;
						final NullPrefListener prefListener = new NullPrefListener();
						enable_analytics.setOnPreferenceChangeListener(prefListener);
					}

				}
				
			}			
		}
	}
	
	static void trackPage(String page) {
		
		if (googleEnabled) {
			// Google Analytics
			EasyTracker.getInstance();
			EasyTracker.getTracker().sendView(page);
		}

	}
	
	static void trackEvent(String category, String action, String label) {
		
		if (googleEnabled) {
			// Google Analytics
			EasyTracker.getInstance();
			EasyTracker.getTracker().sendEvent(category, action, label, null);
		}
		
	}
	
	/**
	 * True once initialize has run.
	 */
	static boolean isInitialized() {
		return initialized;
	}

	static boolean isAnyEnabled() {
		
		return googleEnabled || trackerEnabled || nullEnabled;
		
	}
	
	/**
	 * Returns false for a null context and true when the flag has never been stored, so analytics
	 * count as on until the user turns them off.
	 */
	static boolean isEnabled(Context context) {
		
		boolean value = false;
		
		if (context != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs != null) {
				value = prefs.getBoolean("enable_analytics", true);
			}
		}
		
		return value;
		
	}
	
	/**
	 * trackEvent and trackTrackerEvent each check their own flag, so one call reaches every
	 * enabled backend.
	 */
	static void trackAllEvent(String category, String action, String label) {
		
		trackEvent(category, action, label);
		trackTrackerEvent(category, action, label);
		
		if (nullEnabled) {
			// App Analytics
			NullTracker nullTracker = NullTrackerHolder.INSTANCE;
		}
		
	}
	
	static void trackTrackerEvent(String category, String action, String label) {
		if (trackerEnabled) {
			TrackerManager.getInstance().trackEvent(category, action, label, null);
		}
	}
	
	/**
	 * Ad events use the category AdMob with no label; TrackerManager swaps the null label for the
	 * package name.
	 */
	static void onAdReceived() {
		
		trackAllEvent("AdMob", "Received", null);
		
	}
	
	static void onAdClicked() {
		
		trackAllEvent("AdMob", "Clicked", null);
		
	}
	
	static void onAdFailed() {
		
		trackAllEvent("AdMob", "Failed (Nothing Received)", null);
		
	}
}
