package com.mivorio.dev86290.app231140;

import android.content.ComponentName;

/**
 * One choice of an activity in the share chooser: which activity, when, and how much it counts.
 */
final class UsageRecord {

	final ComponentName activity;
	final long time;
	final float weight;

	UsageRecord(String activityName, long time, float weight) {
		this(ComponentName.unflattenFromString(activityName), time, weight);
	}

	UsageRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
}
