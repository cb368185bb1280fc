/*
 * Hosts a WebView that loads one configured page with JavaScript on, and a separate videoLayout
 * that VideoChromeClient fills with a video's full screen view while the WebView is hidden.
 * setFullscreen toggles the window flag and the action bar. Back closes the full screen view
 * before it leaves the screen. The activity's pause, resume and destroy are passed on to the
 * WebView, so the page pauses and resumes with the activity and is destroyed before it.
 */
package com.mivorio.dev86290.app231140;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Plays the videos of its page in a WebView; a video shown full screen fills the window.
 */
public class Youtube37949 extends SherlockActivity {
	WebView webView = null;
	ViewGroup videoLayout = null;
	/**
	 * Kept as a field so onBackPressed can ask whether a full screen view is showing and close it.
	 */
	VideoChromeClient chromeClient = null;
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_37949);
		currentIndex = ActionBarHelper.getActivityIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeUp(actionBar, false);
			ActionBarHelper.setupListNavigation(actionBar, currentIndex);
		}
		webView = (WebView) findViewById(R.id.webView);
		videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		webView.getSettings().setJavaScriptEnabled(true);
		// VideoChromeClient reads this activity's webView and videoLayout fields when a video goes
		// full screen, and calls setFullscreen(false) when it leaves.
		chromeClient = new VideoChromeClient(this, new YoutubeCallbackAdapter(this));
		webView.setWebChromeClient(chromeClient);
		webView.loadUrl(getString(R.string.Youtube37949_url));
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

	/**
	 * Full screen hides the status bar and the action bar; leaving it shows both again.
	 */
	final void setFullscreen(boolean fullscreen) {
		ActionBar actionBar = getSupportActionBar();
		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBar.hide();
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBar.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first leaves a video's full screen view.
		if (chromeClient.isShowingCustomView()) {
			// onHideCustomView also brings back the WebView and calls setFullscreen(false), so one
			// Back press returns the window to normal.
			chromeClient.onHideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing onPause on lets the WebView pause its page work, such as playing media, while
		// the activity is not in front.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
