/*
 * Turns the analytics checkbox into a TrackerManager opt-out. On disable, the event is tracked and
 * dispatched while tracking is still on; on enable, the event is sent only after the opt-out is
 * lifted. Returning true saves the new value.
 */
package com.mivorio.dev86290.app231140;

import android.preference.Preference;

import com.google.analytics.tracking.android.GAServiceManager;

final class TrackerPrefListener implements Preference.OnPreferenceChangeListener {
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		final boolean value = (Boolean)newValue;
		final boolean optout = !value;
		if (optout) {
			Analytics.trackAllEvent("Analytics", "Disabled in Prefs", null);
			GAServiceManager.getInstance().dispatch();
		}
		TrackerManager.getInstance().setOptOut(optout);
		if (!optout) {
			Analytics.trackAllEvent("Analytics", "Enabled in Prefs", null);
		}
		return true;
	}
}
