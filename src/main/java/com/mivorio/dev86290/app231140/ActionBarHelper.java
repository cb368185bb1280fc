package com.mivorio.dev86290.app231140;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of the app's screens: home-up, the title, the list navigation over the screens
 * named in activity_classes, and the About item.
 */
final class ActionBarHelper {

	private ActionBarHelper() {
	}

	/**
	 * The screen's position in activity_classes, or -1 when it is not one of them.
	 */
	static int getActivityIndex(Activity activity) {
		String[] activityClasses = activity.getResources().getStringArray(R.array.activity_classes);
		String className = activity.getComponentName().getClassName();
		String prefix = activity.getPackageName() + ".";
		for (int i = 0; i < activityClasses.length; i++) {
			if (className.equals(prefix + activityClasses[i])) {
				return i;
			}
		}
		return -1;
	}

	static void setHomeUp(ActionBar actionBar, boolean homeUp) {
		actionBar.setDisplayHomeAsUpEnabled(homeUp);
	}

	static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	/**
	 * Replaces the title by a list of the app's screens, the current one selected.
	 */
	static void setupListNavigation(ActionBar actionBar, int currentIndex) {
		Context context = actionBar.getThemedContext();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(new ActivityListAdapter(context),
				new ActivityNavigationListener(context, actionBar, currentIndex));
		selectActivity(actionBar, currentIndex);
	}

	/**
	 * Selects the screen's entry in the list navigation, if the bar shows one.
	 */
	static void selectActivity(ActionBar actionBar, int index) {
		if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST
				&& index >= 0 && index < actionBar.getNavigationItemCount()) {
			actionBar.setSelectedNavigationItem(index);
		}
	}

	/**
	 * The label the manifest gives the screen at index in activity_classes.
	 */
	static String getActivityLabel(Context context, int index) {
		String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
		String packageName = context.getPackageName();
		ComponentName component = new ComponentName(packageName, packageName + "." + activityClasses[index]);
		PackageManager packageManager = context.getPackageManager();
		try {
			return packageManager.getActivityInfo(component, 0).loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return activityClasses[index];
		}
	}

	static void addMenuItems(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.about_menu, menu);
	}

	/**
	 * About shows dialog 0 (the About dialog); home goes up, back to the screen beneath. Any other
	 * item is left to the caller.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.about) {
			activity.showDialog(0);
			return true;
		} else if (itemId == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
