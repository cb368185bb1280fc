package com.mivorio.dev86290.app231140;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The app's settings screen: the analytics preference that Analytics adds when a back end is on.
 */
public class BaseSettings extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.setupPreferences(this);
	}
}
