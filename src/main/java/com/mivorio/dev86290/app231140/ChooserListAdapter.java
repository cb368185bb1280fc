package com.mivorio.dev86290.app231140;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for showing the activities in a list.
 */
final class ChooserListAdapter extends BaseAdapter {

	/**
	 * ListView item view type for an activity item.
	 */
	static final int ITEM_VIEW_TYPE_MENU_ITEM = 0;

    /**
     * ListView item view type for the footer item.
     */
    static final int ITEM_VIEW_TYPE_FOOTER = 1;

    /**
     * The count of ListView item view types.
     */
    static final int ITEM_VIEW_TYPE_COUNT = 3;	
	
	/**
	 * The {@link ActivityChooserView}.
	 */
	final ActivityChooserView chooser;
	

    /**
     * {@link ChooserDataModel} backing the data in this adapter.
     */
    private ChooserDataModel dataModel;

    /**
     * Maximal number of items that can be shown.
     */
    private int maxItems = 4;

    /**
     * Flag whether to highlight the first item.
     */
    private boolean highlightFirst;

    /**
     * Flag whether to include the default item.
     */
    private boolean includeDefault = true;

    /**
     * Flag whether to show the footer item.
     */
    private boolean showMore;

    ChooserListAdapter(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	/**
     * @return The width of the widest item.
     */
    public final int measureContentWidth() {
        // maxItems is lifted for the loop so getCount covers every activity, then restored. With
        // showMore set, the footer row is measured too.
        int oldMaxActivityCount = maxItems;
        maxItems = Integer.MAX_VALUE;
        int contentWidth = 0;
        View itemView = null;
        // UNSPECIFIED specs let each row report its natural width, not one bounded by a parent.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            // One row view is reused as convertView for every position, and getView re-inflates
            // whenever the view type differs.
            itemView = getView(i, itemView, null);
            itemView.measure(width, height);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        maxItems = oldMaxActivityCount;
        return contentWidth;
    }

    /**
     * @param maxActivityCount The maximum number of items to show.
     */
    public final void setMaxActivityCount(int maxActivityCount) {
        // Notifies only on an actual change, so setting the same value again causes no redraw.
        if (maxItems != maxActivityCount) {
            maxItems = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    /**
     * @param dataModel The data for the adapter to present.
     */
    public final void setDataModel(ChooserDataModel dataModel) {
        // The chooser's observer moves from the old model to the new one only while the chooser is
        // shown. Unregistering an observer that was never registered throws IllegalStateException,
        // which is ignored.
        ChooserDataModel oldDataModel = chooser.adapter.dataModel;
        if (oldDataModel != null && chooser.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooser.modelObserver);
            } catch (IllegalStateException e) {
            	
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && chooser.isShown()) {
            dataModel.registerObserver(chooser.modelObserver);
        }
        notifyDataSetChanged();
    }

    /**
     * @param showMore Whether to show the footer item.
     */
    public final void setShowMore(boolean showMore) {
        if (this.showMore != showMore) {
            this.showMore = showMore;
            notifyDataSetChanged();
        }
    }

    /**
     * @param includeDefault Whether to include the default item.
     * @param highlightFirst Whether to highlight the default item.
     */
    public final void setHighlightOptions(boolean includeDefault, boolean highlightFirst) {
        if (this.includeDefault != includeDefault || this.highlightFirst != highlightFirst) {
            this.includeDefault = includeDefault;
            this.highlightFirst = highlightFirst;
            notifyDataSetChanged();
        }
    }

    /**
     * @return The default item of the data model.
     */
    public final ResolveInfo getDefaultActivity() {
        // A data model must be set first, because it is used without a check.
        return dataModel.getDefaultActivity();
    }

    /**
     * @return The total number of activities in the data model.
     */
    public final int getActivityCount() {
        return dataModel.getActivityCount();
    }

    /**
     * @return The maximum number of items to show.
     */
    public final int getMaxActivityCount() {
        return maxItems;
    }

    /**
     * @return The data model.
     */
    public final ChooserDataModel getDataModel() {
        return dataModel;
    }

    /**
     * @return Whether to include the default item.
     */
    public final boolean isIncludeDefault() {
        return includeDefault;
    }

    /**
     * 
     * {@inheritDoc}The number of items, including a more item if indicated by {@link #showMore}.
     */
    @Override
    public final int getCount() {
        // Example: 6 activities with a default that is excluded gives 5, capped by maxItems 4 to
        // 4. showMore then adds the footer, for 5 rows.
        int count = dataModel.getActivityCount();
        // The default is subtracted only when it is excluded and the model actually has one.
        if (!includeDefault && dataModel.getDefaultActivity() != null) {
            count--;
        }
        count = Math.min(count, maxItems);
        if (showMore) {
            count++;
        }
        return count;
    }

    /**
     * 
     * {@inheritDoc} Skips the default item when it is not included.
     */
    @Override
    public final Object getItem(int position) {
    	switch (getItemViewType(position)) {
    		case ITEM_VIEW_TYPE_MENU_ITEM:
    			// Skipping the default shifts positions by one, so model index 0 is taken as the
    			// default and list position 0 maps to model index 1.
    			if (!includeDefault && dataModel.getDefaultActivity() != null) {
    				position++;
    			}
    			return dataModel.getActivity(position);
    		case ITEM_VIEW_TYPE_FOOTER:
    			return null;
    		default:
    			throw new IllegalArgumentException();
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they shift whenever the list contents shift.
        return position;
    }

    /**
     * 
     * {@inheritDoc} The first item view is detected for highlighting the default action if needed.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	switch (getItemViewType(position)) {
    		case ITEM_VIEW_TYPE_MENU_ITEM:
                // Only views inflated as menu rows are reused. A footer view carries id 1 and is
                // replaced.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(chooser.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooser.context.getPackageManager();
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo) getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                titleView.setText(activity.loadLabel(packageManager));
                // Only row 0 is marked activated, and only when the default is included and
                // highlighting is on.
                if (ActivityChooserView.supportsActivated) {
                    if (includeDefault && position == 0 && highlightFirst) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }
                return convertView;
            case ITEM_VIEW_TYPE_FOOTER:
                // A footer is recognised by the id set below. The FOOTER view type value doubles
                // as that view id.
                if (convertView != null && convertView.getId() == ITEM_VIEW_TYPE_FOOTER) {
                    return convertView;
                }
                convertView = LayoutInflater.from(chooser.getContext()).inflate(
                        R.layout.abs__activity_chooser_view_list_item, parent, false);
                convertView.setId(ITEM_VIEW_TYPE_FOOTER);
                TextView titleView1 = (TextView) convertView.findViewById(R.id.abs__title);
                titleView1.setText(chooser.context.getString(
                        R.string.abs__activity_chooser_view_see_all));
                return convertView;
            default:
                throw new IllegalArgumentException();
        }

    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public final int getViewTypeCount() {
        // getItemViewType returns only 0 or 1, which stays below this count as the ListView
        // requires.
        return ITEM_VIEW_TYPE_COUNT;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public final int getItemViewType(int position) {
        // The footer is always the last row, and it exists only while showMore is set.
        if (showMore && position == getCount() - 1) {
            return ITEM_VIEW_TYPE_FOOTER;
        } else {
            return ITEM_VIEW_TYPE_MENU_ITEM;
        }
    }
}
