package com.mivorio.dev86290.app231140;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Choosing another screen in the list navigation starts it; this screen's entry stays selected,
 * so the list shows the right screen when the user comes back.
 */
final class ActivityNavigationListener implements ActionBar.OnNavigationListener {

	private final Context context;
	private final ActionBar actionBar;
	private final int currentIndex;

	ActivityNavigationListener(Context context, ActionBar actionBar, int currentIndex) {
		this.context = context;
		this.actionBar = actionBar;
		this.currentIndex = currentIndex;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (itemPosition == currentIndex) {
			return true;
		}
		String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
		// Started by class name, so the screens need not be known here.
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + "." + activityClasses[itemPosition]);
		if (!(context instanceof Activity)) {
			// The bar's themed context need not be the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		actionBar.setSelectedNavigationItem(currentIndex);
		return true;
	}
}
