/*
 * Extends FeedAdapter's title binding so each bound row also sets its NetworkImageView's URL from
 * the cursor's image column, using one ImageLoader shared by every instance.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A feed adapter whose cells load the entry's photo through Volley's ImageLoader.
 */
final class PhotoFeedAdapter extends FeedAdapter {
	/**
	 * Static, so setImageLoader replaces the loader for all PhotoFeedAdapters at once.
	 */
	private static ImageLoader imageLoader = null;

	PhotoFeedAdapter(Context context, Cursor cursor, int layoutId) {
		super(context, cursor, layoutId);
	}

	static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// The parent binds the title first; a layout without an image view keeps only that.
		super.bindView(view, context, cursor);
		NetworkImageView image = (NetworkImageView) view.findViewById(R.id.image);
		if (image != null) {
			image.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(EntryCollection.COLUMN_IMAGE_URL)), imageLoader);
		}
	}
}
