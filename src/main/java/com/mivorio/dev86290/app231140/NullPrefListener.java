/*
 * Handles the analytics checkbox when only the NullTracker is on. Turning it off records and
 * dispatches a Disabled event, turning it on records an Enabled event, and returning true lets the
 * new value be saved.
 */
package com.mivorio.dev86290.app231140;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class NullPrefListener implements Preference.OnPreferenceChangeListener {
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final boolean optout = !(Boolean) newValue;
		if (optout) {
			Analytics.trackAllEvent("Analytics", "Disabled in Prefs", null);
			GAServiceManager.getInstance().dispatch();
		}
		NullTracker nullTracker = NullTrackerHolder.INSTANCE;
		if (!optout) {
			Analytics.trackAllEvent("Analytics", "Enabled in Prefs", null);
		}
		return true;
	}
}
