/*
 * Subclasses supply the feed URL, the adapter, the list and the content screen, and this class
 * runs the load. onCreate sets up the action bar navigation and starts loadFeed. Refresh first
 * calls onContentReset and then loads again. At most one FeedLoadTask is pending, because each new
 * load cancels the previous one and onDestroy cancels any that is left. onFeedLoaded stores the
 * entries that the click handlers index by position, so those positions must match the rows of the
 * cursor given to the adapter.
 */
package com.mivorio.dev86290.app231140;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * A screen that shows an RSS feed: it loads getFeedUrl() off the main thread, hands a cursor over
 * the entries to the adapter the subclass creates, and opens getContentActivityClass() for the
 * entry that is clicked.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	/**
	 * Null until the first successful load, so clicks before then are ignored. A failed reload
	 * leaves the previous entries in place.
	 */
	EntryCollection entries = null;
	/**
	 * The pending load, set back to null in onFeedLoaded, so it only refers to a load that has not
	 * yet delivered.
	 */
	private FeedLoadTask loadTask = null;
	/**
	 * This screen's position in the action bar navigation list. It is read once here and selected
	 * again on every start.
	 */
	private int currentIndex = -1;

	protected abstract FeedAdapter createAdapter(Cursor cursor);

	protected abstract ContentMode getContentMode();

	protected abstract void putPhotoExtras(Intent intent);

	protected abstract void onContentLoaded();

	protected abstract void onContentReset();

	protected abstract Class getContentActivityClass();

	protected abstract void setAdapter(FeedAdapter adapter);

	protected abstract boolean usesGrid();

	protected abstract boolean isHeaderShown();

	protected abstract String getFeedUrl();

	protected abstract int getItemLayoutId();

	protected abstract ListView getListView();

	protected abstract String getFeedTitle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentIndex = ActionBarHelper.getActivityIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeUp(actionBar, false);
			ActionBarHelper.setupListNavigation(actionBar, currentIndex);
		}
		loadFeed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only in onCreate, so the navigation list points at this screen
		// whenever it becomes visible again.
		ActionBarHelper.selectActivity(getSupportActionBar(), currentIndex);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the About dialog. onPrepareDialog refreshes its analytics notice each time it is
		// shown, because a managed dialog is created only once.
		if (id == 0) {
			return AboutDialogHelper.createAboutDialog(this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			AboutDialogHelper.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the worker thread of a load that is still running when the
		// screen goes away.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			// The subclass clears what it shows first. The new entries arrive later through
			// onFeedLoaded.
			onContentReset();
			loadFeed();
			return true;
		}
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	private void loadFeed() {
		// Cancelling the earlier load keeps two loads, for example from a double refresh, from
		// both delivering.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new FeedLoadTask(this);
		// THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead of
		// waiting on the serial default executor.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getFeedUrl());
	}

	/**
	 * The entries of the feed, or null when it could not be loaded: then the screen says so and
	 * keeps what it shows.
	 */
	final void onFeedLoaded(EntryCollection result) {
		loadTask = null;
		if (result == null) {
			Toast.makeText(this, getString(R.string.photo_feed_load_error, getFeedTitle()), Toast.LENGTH_LONG).show();
			return;
		}
		entries = result;
		// The adapter is rebuilt over a fresh cursor of the new entries, and then the subclass is
		// told the content is loaded.
		setAdapter(createAdapter(result.toCursor()));
		onContentLoaded();
	}

	/**
	 * Opens the content screen for the entry, with the entry's photo and text.
	 */
	protected final void onFeedItemClick(int position) {
		// Positions such as -1, or size() and above, are dropped, as are clicks before any load.
		if (entries == null || position < 0 || position >= entries.size()) {
			return;
		}
		ListEntry entry = entries.get(position);
		Intent intent = new Intent(this, getContentActivityClass());
		intent.putExtra(RSSPhotoContentActivity.EXTRA_PHOTO_URL, entry.imageUrl);
		intent.putExtra(RSSPhotoContentActivity.EXTRA_PHOTO_TITLE, entry.title);
		intent.putExtra(RSSPhotoContentActivity.EXTRA_PHOTO_DESCRIPTION, entry.subtitle);
		// Subclass extras are added after the shared ones, so the subclass can set the PHOTO_TEXT,
		// PHOTO_DOWNLOAD and PHOTO_WALLPAPER switches.
		putPhotoExtras(intent);
		startActivity(intent);
	}

	/**
	 * Opens the entry's link (its page on the web) in another app.
	 */
	protected final void onFeedItemLongClick(int position) {
		if (entries == null || position < 0 || position >= entries.size()) {
			return;
		}
		String link = entries.get(position).url;
		// An empty link opens nothing. When no app can open it, the link text is shown in a toast
		// instead.
		if (link.length() > 0) {
			try {
				UrlHelper.openExternally(this, link);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, link, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
