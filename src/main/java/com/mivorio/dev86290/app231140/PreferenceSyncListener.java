/*
 * Copies the analytics library's opt-out state into the enable_analytics preference and its
 * checkbox.
 */
package com.mivorio.dev86290.app231140;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

import com.google.analytics.tracking.android.GoogleAnalytics;

final class PreferenceSyncListener implements GoogleAnalytics.AppOptOutCallback {
	
	final SharedPreferences	preferences;
	final CheckBoxPreference preference;

	PreferenceSyncListener(SharedPreferences preferences,
			CheckBoxPreference preference) {
		this.preferences = preferences;
		this.preference = preference;
	}
    
    @Override
    public final void reportAppOptOut(boolean optedOut) {
		// Synchronize local pref with setting from analytics library
    	boolean value = !optedOut;
		// The stored flag is the inverse of optedOut, so an opted-out user gets false and an
		// unchecked box; both are written so storage and screen agree.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("enable_analytics", value);
		editor.commit();
		preference.setChecked(value);
    }
}
