/*
 * onCreate reads the URL and the three switches from the intent. When text is on, it fills the
 * panel and slides it in, and it starts a Volley image load whose result arrives in onResponse.
 * The decoded bitmap is kept in photo, and the wallpaper action uses it, so that action works only
 * after a successful load. The download action instead passes photoUrl to PhotoSaveTask, which
 * reports back through onPhotoSaved. The request queue is created by this screen and stopped in
 * onDestroy.
 */
package com.mivorio.dev86290.app231140;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;

/**
 * One photo of a feed, zoomable, with its title and description in a panel that a tap slides in
 * and out. The extras say which of the text (PHOTO_TEXT), the download (PHOTO_DOWNLOAD, to the
 * pictures folder) and the wallpaper (PHOTO_WALLPAPER) the screen offers.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements View.OnClickListener, ImageLoader.ImageListener {
	/**
	 * These keys are written by RSSActivityBase.onFeedItemClick. The three switches are read below
	 * by their literal names.
	 */
	static final String EXTRA_PHOTO_URL = "PHOTO_URL";
	static final String EXTRA_PHOTO_TITLE = "PHOTO_TITLE";
	static final String EXTRA_PHOTO_DESCRIPTION = "PHOTO_DESCRIPTION";

	private String photoUrl = null;
	private boolean showText = false;
	private boolean showDownload = false;
	private boolean showWallpaper = false;
	/**
	 * Whether the panel is slid in. It starts true when text is shown, and each tap flips it.
	 */
	private boolean textShown = false;
	private ImageViewTouch photoView = null;
	private SlidingPanel panel = null;
	/**
	 * Null until onResponse receives a bitmap, and it stays null after a load error.
	 */
	private Bitmap photo = null;
	/**
	 * Created only when there is a URL, so it may stay null; onDestroy checks for that.
	 */
	private RequestQueue queue = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_content);

		Intent intent = getIntent();
		photoUrl = intent.getStringExtra(EXTRA_PHOTO_URL);
		// Missing switches default to false, so a bare intent shows only the photo with no text or
		// menu actions.
		showText = intent.getBooleanExtra("PHOTO_TEXT", false);
		showDownload = intent.getBooleanExtra("PHOTO_DOWNLOAD", false);
		showWallpaper = intent.getBooleanExtra("PHOTO_WALLPAPER", false);

		photoView = (ImageViewTouch) findViewById(R.id.photo);
		photoView.setOnClickListener(this);
		panel = (SlidingPanel) findViewById(R.id.photo_panel);
		if (showText) {
			String title = intent.getStringExtra(EXTRA_PHOTO_TITLE);
			String description = intent.getStringExtra(EXTRA_PHOTO_DESCRIPTION);
			((TextView) findViewById(R.id.photo_title)).setText(title);
			((TextView) findViewById(R.id.photo_description)).setText(Html.fromHtml(description != null ? description : ""));
			// The panel starts slid in, matching textShown = true, so the first tap hides it.
			panel.slide(true, false);
			textShown = true;
		}

		// With a null or empty URL no request is made, and setting the wallpaper reports the load
		// error.
		if (photoUrl != null && photoUrl.length() > 0) {
			queue = Volley.newRequestQueue(this);
			// The loader uses the shared BitmapCache, so a cached photo can be answered at once.
			new ImageLoader(queue, BitmapCache.getInstance()).get(photoUrl, this);
		}
	}

	@Override
	protected void onDestroy() {
		if (queue != null) {
			queue.stop();
		}
		super.onDestroy();
	}

	@Override
	public final void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		// Volley's ImageLoader can call back first with a null bitmap while the request is still
		// running, so only a real bitmap is kept and shown.
		if (response.getBitmap() != null) {
			photo = response.getBitmap();
			photoView.setImage(new ImageBitmap(photo), true);
		}
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		Toast.makeText(this, R.string.photo_load_error, Toast.LENGTH_SHORT).show();
	}

	/** A tap on the photo slides the text in or out. */
	@Override
	public final void onClick(View v) {
		// Without text, a tap does nothing.
		if (showText) {
			textShown = !textShown;
			panel.slide(textShown, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.photo_content_options_menu, menu);
		menu.findItem(R.id.download).setVisible(showDownload);
		menu.findItem(R.id.wallpaper).setVisible(showWallpaper);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each action checks its switch again, as well as the item id, so a hidden item cannot
		// start it.
		if (item.getItemId() == R.id.download && showDownload) {
			// The URL, not the decoded bitmap, is handed to PhotoSaveTask, whose answer comes back
			// through onPhotoSaved.
			new PhotoSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, photoUrl);
			return true;
		}
		if (item.getItemId() == R.id.wallpaper && showWallpaper) {
			setWallpaper();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setWallpaper() {
		// Before the bitmap arrives, or after a failed load, the wallpaper cannot be set, so the
		// load error is shown instead.
		if (photo == null) {
			Toast.makeText(this, R.string.photo_load_error, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			WallpaperManager.getInstance(this).setBitmap(photo);
			Toast.makeText(this, R.string.photo_wallpaper_set, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, R.string.photo_wallpaper_error, Toast.LENGTH_SHORT).show();
		}
	}

	/** Called by PhotoSaveTask with the saved file's path, or null when the photo was not saved. */
	final void onPhotoSaved(String path) {
		if (path != null) {
			Toast.makeText(this, getString(R.string.photo_saved, path), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.photo_save_error, Toast.LENGTH_SHORT).show();
		}
	}
}
