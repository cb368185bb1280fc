package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of the list navigation: each screen of activity_classes with its label and its icon
 * from activity_icons. Icons are loaded off the main thread by a DrawableLoader and reach their
 * row through an ImageViewTarget.
 */
final class ActivityListAdapter extends BaseAdapter {

	private final Context context;
	private final String[] labels;
	private final DrawableLoader loader;

	ActivityListAdapter(Context context) {
		this.context = context;
		int count = context.getResources().getStringArray(R.array.activity_classes).length;
		labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = ActionBarHelper.getActivityLabel(context, i);
		}
		loader = new DrawableLoader(new DrawableLruCache(context), context);
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.navigation_list_item, parent, false);
		}
		TextView labelView = (TextView) convertView.findViewById(R.id.navigation_label);
		labelView.setText(labels[position]);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.navigation_icon);
		// The tag names the icon the row waits for; a reused row's earlier load is then ignored.
		iconView.setImageDrawable(null);
		iconView.setTag(Integer.valueOf(position));
		loadIcon(position, iconView);
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

	/**
	 * Queues the icon's load and starts a loader thread to drain the queue. The LoaderRunnable
	 * drains under its own lock, so a thread that finds the queue already drained just ends.
	 */
	private void loadIcon(int position, ImageView iconView) {
		LoadRequest request = new LoadRequest(loader);
		request.id = position;
		request.callback = new ImageViewTarget(iconView, position);
		synchronized (loader.loader) {
			loader.queue.add(request);
		}
		if (loader.thread.getState() != Thread.State.NEW) {
			loader.thread = new Thread(loader.loader);
		}
		loader.thread.start();
	}
}
