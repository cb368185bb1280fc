/*
 * Shows an RSS feed of photos as a four-column grid, supplying RSSActivityBase with the feed URL,
 * item layout, content mode and the photo content activity to open. onCreate inflates the grid
 * layout and wires its click, long-click and layout listeners before calling super.onCreate. The
 * adapter the base class hands over is attached to the grid only once gridLaidOut is set. Grid
 * taps are forwarded to the base class's feed item handlers, and thumbnails load through a Volley
 * ImageLoader backed by BitmapCache.
 */
package com.mivorio.dev86290.app231140;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr2972 extends RSSActivityBase implements AdapterView.OnItemClickListener,  AdapterView.OnItemLongClickListener
	{

		private final int columnCount = 4;
		private final boolean showPhotoText = true;
		private final boolean showPhotoDownload = true;
		private final boolean showPhotoWallpaper = true;
		private GridView gridView = null;
		/**
		 * Set false in onCreate; setAdapter attaches the adapter only once this flag is true, and
		 * until then the adapter waits in the adapter field.
		 */
		boolean gridLaidOut = false;
		
	    private boolean useBitmapLoader = true;
		private boolean showHeader = false;
	    
		/**
		 * Latest adapter given by the base class, kept so it can be attached after the grid is
		 * laid out.
		 */
		FeedAdapter adapter = null;
	    /**
	     * Never set to true in this class, so getItemLayoutId picks photo_feed_entry.
	     */
	    private boolean textLayout = false;
	    private int firstVisiblePosition = 0;
	    private int lastVisiblePosition = 0;
	    int columnWidth = 0;
	    int rowHeight = 0;

	    //imageloader 
	    private ImageLoader imageLoader = null;
	    private RequestQueue queue = null;
	    
		@Override
		protected final FeedAdapter createAdapter(Cursor cursor)
		{
			// The Volley queue and ImageLoader are created once per activity and reused when the
			// adapter is recreated for a new cursor. onDestroy stops the queue.
			if(imageLoader == null) {
				queue = Volley.newRequestQueue(this);
				imageLoader = new ImageLoader(queue, BitmapCache.getInstance());
			}
			PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getItemLayoutId());
			// Static setter, so this one loader is shared by all PhotoFeedAdapter instances, not
			// just the one built here.
			PhotoFeedAdapter.setImageLoader(imageLoader);
			return adapter;
		}

		@Override
		protected final ContentMode getContentMode()
		{
			return ContentMode.SHOW_RSS_CONTENT;
		}

		@Override
		protected final void putPhotoExtras(Intent intent)
		{
			if(intent!=null)
			{
				// All three photo options are switched on for the content activity this intent
				// opens.
				intent.putExtra("PHOTO_WALLPAPER", true);
				intent.putExtra("PHOTO_DOWNLOAD", true);
				intent.putExtra("PHOTO_TEXT", true);
			}
		}

		@Override
		protected final void onContentLoaded()
		{
		}
		
		@Override
		protected final void onContentReset()
		{
		}

		@Override
		protected final Class getContentActivityClass()
		{
			return RSSPhotoContentActivity.class;
		}
		
		@Override
		protected final void setAdapter(FeedAdapter adapter) {
			this.adapter = adapter;
			// Skipping the attach when the grid is absent or not yet laid out avoids a null
			// dereference and leaves the adapter stored for later.
			if (gridView != null && gridLaidOut) {
				gridView.setAdapter(this.adapter);
			}
		}

	    @Override
		protected final boolean usesGrid() {
			return true;
		}

		@Override
		protected final boolean isHeaderShown() {
			return showHeader;
		}

		@Override
		protected final String getFeedUrl()
		{
			return getString(R.string.Flickr2972_rss_feed_url);
		}

		@Override
		protected final int getItemLayoutId()
		{
			return textLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
		}

		@Override
		protected final ListView getListView()
		{
			//this feed uses a grid instead of a list.
			return null;
		}

		@Override
		protected final String getFeedTitle()
		{
			return "RSS Photo Feed";
		}

		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			// The content view and grid are set up before super.onCreate, so gridView is already
			// assigned by the time the base-class setup runs.
			this.setContentView(R.layout.photo_feed_grid);

			gridLaidOut = false;

			gridView = (GridView) findViewById(R.id.gridview);
			if (gridView != null) {
				gridView.setOnItemClickListener(this);
				gridView.setOnItemLongClickListener(this);
				gridView.setNumColumns(columnCount);
				
				gridView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
			}

			super.onCreate(savedInstanceState);
		}
		
		@Override
		public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu){
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.rss_list_options_menu, menu);
			return super.onCreateOptionsMenu(menu);
		}

		@Override
		protected void onRestoreInstanceState(Bundle state) {
			super.onRestoreInstanceState(state);		
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}

		@Override
		protected void onDestroy() {
			if (queue != null) {
				// Stops the Volley queue made in createAdapter so its dispatcher threads do not
				// outlive the activity.
				queue.stop();
			}
			super.onDestroy();
		}

	    @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
	      super.onSaveInstanceState(savedInstanceState);
	    }
	    
		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			onFeedItemClick(position);
		}
		
		@Override
		public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
			onFeedItemLongClick(position);
			// Returning true consumes the long press, so the grid does not also deliver a click
			// for it.
			return true;
		}
    
	}
