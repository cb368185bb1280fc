package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share menu item's provider (the menus name it as actionProviderClass): an
 * ActivityChooserView in the action bar, or a sub-menu in the overflow, listing the activities
 * that answer the share intent. Choices are remembered in the share history file.
 */
public class ShareActionProvider extends ActionProvider {

	private static final int DEFAULT_INITIAL_ACTIVITY_COUNT = 4;

	private final Context context;
	private final ShareMenuItemClickListener menuItemClickListener = new ShareMenuItemClickListener(this);
	private String shareHistoryFileName = ChooserDataModel.DEFAULT_HISTORY_FILE_NAME;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		ChooserDataModel dataModel = ChooserDataModel.get(context, shareHistoryFileName);
		ActivityChooserView chooserView = new ActivityChooserView(context);
		chooserView.setActivityChooserModel(dataModel);

		TypedValue outTypedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true);
		if (outTypedValue.resourceId != 0) {
			chooserView.setExpandActivityOverflowButtonDrawable(
					context.getResources().getDrawable(outTypedValue.resourceId));
		}
		chooserView.setProvider(this);
		chooserView.setExpandActivityOverflowButtonContentDescription(R.string.abs__shareactionprovider_share_with);
		return chooserView;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	/**
	 * The first activities, and the rest under "See all" when there are more.
	 */
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		ChooserDataModel dataModel = ChooserDataModel.get(context, shareHistoryFileName);
		PackageManager packageManager = context.getPackageManager();

		int expandedActivityCount = dataModel.getActivityCount();
		int collapsedActivityCount = Math.min(expandedActivityCount, DEFAULT_INITIAL_ACTIVITY_COUNT);
		for (int i = 0; i < collapsedActivityCount; i++) {
			ResolveInfo activity = dataModel.getActivity(i);
			subMenu.add(0, i, i, activity.loadLabel(packageManager))
					.setIcon(activity.loadIcon(packageManager))
					.setOnMenuItemClickListener(menuItemClickListener);
		}
		if (collapsedActivityCount < expandedActivityCount) {
			SubMenu expandedSubMenu = subMenu.addSubMenu(Menu.NONE, collapsedActivityCount,
					collapsedActivityCount, context.getString(R.string.abs__activity_chooser_view_see_all));
			for (int i = 0; i < expandedActivityCount; i++) {
				ResolveInfo activity = dataModel.getActivity(i);
				expandedSubMenu.add(0, i, i, activity.loadLabel(packageManager))
						.setIcon(activity.loadIcon(packageManager))
						.setOnMenuItemClickListener(menuItemClickListener);
			}
		}
	}

	/**
	 * The file, in the app's private files, that keeps the share history.
	 */
	public void setShareHistoryFileName(String shareHistoryFile) {
		shareHistoryFileName = shareHistoryFile;
	}

	/**
	 * The share intent (for example ACTION_SEND with a text/plain EXTRA_TEXT).
	 */
	public void setShareIntent(Intent shareIntent) {
		ChooserDataModel dataModel = ChooserDataModel.get(context, shareHistoryFileName);
		dataModel.setIntent(shareIntent);
	}

	/**
	 * A sub-menu row was chosen: it is recorded and its activity started.
	 */
	final boolean onShareItemClick(int itemId) {
		ChooserDataModel dataModel = ChooserDataModel.get(context, shareHistoryFileName);
		Intent launchIntent = dataModel.chooseActivity(itemId);
		if (launchIntent != null) {
			context.startActivity(launchIntent);
		}
		return true;
	}
}
