package com.mivorio.dev86290.app231140;

import com.actionbarsherlock.view.MenuItem;

/**
 * A click on a row of the share sub-menu: the row's id is the activity's index in the data model.
 */
final class ShareMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

	final ShareActionProvider provider;

	ShareMenuItemClickListener(ShareActionProvider provider) {
		this.provider = provider;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		return provider.onShareItemClick(item.getItemId());
	}
}
