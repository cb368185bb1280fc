package com.mivorio.dev86290.app231140;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the site in a WebView that {@link WebsiteWebViewClient} drives; the action bar shows a
 * progress indicator while a page loads.
 */
public class Website110217 extends SherlockActivity {
	/**
	 * True while a page loads; set by {@link WebsiteWebViewClient}.
	 */
	boolean isLoading = false;
	/**
	 * When true, followed links open in another app instead of this view.
	 */
	boolean openLinksExternally = false;
	WebView webView = null;
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website_110217);
		currentIndex = ActionBarHelper.getActivityIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeUp(actionBar, false);
			ActionBarHelper.setupListNavigation(actionBar, currentIndex);
		}
		// WebsiteWebViewClient syncs the cookies after each page.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebsiteWebViewClient(this));
		webView.loadUrl(getString(R.string.Website110217_url));
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActionBarHelper.selectActivity(getSupportActionBar(), currentIndex);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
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
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	final void onLoadingStarted() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_indeterminate_progress);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	final void onLoadingFinished() {
		getSupportActionBar().setDisplayShowCustomEnabled(false);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the pages visited before it leaves the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
