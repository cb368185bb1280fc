package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows the entries of a feed cursor (EntryCollection.toCursor) in the given item layout; a
 * layout with a title view shows the entry's title.
 */
class FeedAdapter extends CursorAdapter {
	private final int layoutId;

	FeedAdapter(Context context, Cursor cursor, int layoutId) {
		super(context, cursor, false);
		this.layoutId = layoutId;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			title.setText(cursor.getString(cursor.getColumnIndexOrThrow(EntryCollection.COLUMN_TITLE)));
		}
	}
}
