package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The podcast's preferences: the analytics preference of BaseSettings and the player type.
 */
public final class PodcastPreferences extends BaseSettings {

	static final String PLAYER_TYPE = "player_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
	}

	/**
	 * The stored player type; STREAM when none is stored or the stored name is unknown.
	 */
	static PlaybackMode getPlayerType(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String name = prefs.getString(PLAYER_TYPE, PlaybackMode.STREAM.name());
		try {
			return PlaybackMode.valueOf(name);
		} catch (IllegalArgumentException e) {
			return PlaybackMode.STREAM;
		}
	}
}
