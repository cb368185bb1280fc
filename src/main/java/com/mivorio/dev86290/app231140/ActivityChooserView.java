/*
 * Builds a chooser widget from a default-activity button and an expand button, with a modal list
 * popup anchored to the view whose rows come from a ChooserListAdapter over a ChooserDataModel.
 * One ChooserClickListener takes the clicks of both buttons, the default button's long clicks, and
 * the popup's item clicks and dismissal. Each showPopup call adds the global layout listener, and
 * dismissal or detachment removes it. The data observer is registered on the model only while the
 * view is attached. onDataModelChanged keeps the buttons in step with the model, and onLayout runs
 * the popup logic again after every layout.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share chooser's action view: a button that starts the default activity at once (a long
 * press picks another default), and a button that opens a popup listing the activities of the
 * data model, most used first.
 */
final class ActivityChooserView extends ViewGroup {

	/**
	 * Rows can be marked activated from Honeycomb on.
	 */
	static final boolean supportsActivated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context context;
	final ChooserListAdapter adapter;
	final ChooserModelObserver modelObserver;
	private final ChooserDataObserver dataObserver;
	private final ChooserClickListener callbacks;
	private final ChooserLayoutListener layoutListener;
	private final View content;
	final FrameLayout expandButton;
	final FrameLayout defaultActivityButton;
	private final ImageView expandImage;
	private final ImageView defaultImage;
	/**
	 * Half the display width in pixels; the popup's content width never exceeds it.
	 */
	private final int popupMaxWidth;

	ActionProvider provider;
	PopupWindow.OnDismissListener onDismissListener;
	/**
	 * Read by showPopup to choose the adapter's highlight options for a newly opened popup.
	 */
	boolean isSelectingDefault;
	/**
	 * The row limit used when a model change reopens an open popup.
	 */
	int initialActivityCount = 4;
	private IcsListPopupWindow listPopupWindow;

	ActivityChooserView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);

		callbacks = new ChooserClickListener(this);
		layoutListener = new ChooserLayoutListener(this);
		modelObserver = new ChooserModelObserver(this);
		dataObserver = new ChooserDataObserver(this);

		content = findViewById(R.id.abs__activity_chooser_view_content);
		defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(callbacks);
		defaultActivityButton.setOnLongClickListener(callbacks);
		defaultImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
		expandButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
		expandButton.setOnClickListener(callbacks);
		expandImage = (ImageView) expandButton.findViewById(R.id.abs__image);

		adapter = new ChooserListAdapter(this);
		adapter.registerDataSetObserver(modelObserver);

		popupMaxWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
	}

	/**
	 * An open popup is closed and opened again with initialActivityCount rows, so it lists the new
	 * model's activities.
	 */
	void setActivityChooserModel(ChooserDataModel dataModel) {
		adapter.setDataModel(dataModel);
		if (isShowingPopup()) {
			dismissPopup();
			showPopup(initialActivityCount);
		}
	}

	void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		expandImage.setImageDrawable(drawable);
	}

	void setExpandActivityOverflowButtonContentDescription(int resourceId) {
		expandImage.setContentDescription(context.getString(resourceId));
	}

	void setProvider(ActionProvider provider) {
		this.provider = provider;
	}

	void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		onDismissListener = listener;
	}

	/**
	 * Shows at most maxActivityCount activities; when more answer, the last row is "See all".
	 */
	void showPopup(int maxActivityCount) {
		// Throws before anything is registered, so a failed call leaves no layout listener behind.
		if (adapter.getDataModel() == null) {
			throw new IllegalStateException("No data model");
		}
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
		int activityCount = adapter.getActivityCount();
		// With the default button shown, one more activity fits before "See all" appears. For
		// maxActivityCount 4, five activities give no overflow row. Six activities give show-more
		// on and a max of 3, leaving room for the extra row. Integer.MAX_VALUE always lists
		// everything.
		int offset = defaultShown ? 1 : 0;
		if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + offset) {
			adapter.setShowMore(true);
			adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			adapter.setShowMore(false);
			adapter.setMaxActivityCount(maxActivityCount);
		}

		IcsListPopupWindow popupWindow = getListPopupWindow();
		// Counts and show-more are updated even while the popup is open. Only a closed popup gets
		// its highlight options, width and show call, and only then is the provider told its
		// sub-UI became visible.
		if (!popupWindow.isShowing()) {
			if (isSelectingDefault || !defaultShown) {
				adapter.setHighlightOptions(true, defaultShown);
			} else {
				adapter.setHighlightOptions(false, false);
			}
			// The width is the adapter's widest measured row, capped at popupMaxWidth.
			popupWindow.setContentWidth(Math.min(adapter.measureContentWidth(), popupMaxWidth));
			popupWindow.show();
			if (provider != null) {
				provider.subUiVisibilityChanged(true);
			}
		}
	}

	void dismissPopup() {
		// The layout listener is removed only through a live observer, because a dead
		// ViewTreeObserver throws when used.
		if (isShowingPopup()) {
			getListPopupWindow().dismiss();
			ViewTreeObserver observer = getViewTreeObserver();
			if (observer.isAlive()) {
				observer.removeGlobalOnLayoutListener(layoutListener);
			}
		}
	}

	boolean isShowingPopup() {
		return getListPopupWindow().isShowing();
	}

	/**
	 * Built once and kept. isShowingPopup goes through here too, so even a query creates the
	 * window.
	 */
	IcsListPopupWindow getListPopupWindow() {
		if (listPopupWindow == null) {
			listPopupWindow = new IcsListPopupWindow(getContext());
			listPopupWindow.setAdapter(adapter);
			listPopupWindow.setAnchorView(this);
			listPopupWindow.setModal(true);
			listPopupWindow.setOnItemClickListener(callbacks);
			listPopupWindow.setOnDismissListener(callbacks);
		}
		return listPopupWindow;
	}

	/**
	 * The model or the list changed: the buttons follow.
	 */
	void onDataModelChanged() {
		// Without a model the buttons keep their current state.
		if (adapter.getDataModel() == null) {
			return;
		}
		expandButton.setEnabled(adapter.getCount() > 0);
		int activityCount = adapter.getActivityCount();
		int historySize = adapter.getDataModel().getHistorySize();
		// The default button appears only when the model has activities and a non-empty history.
		// Its icon and description come from the adapter's default activity, resolved through the
		// PackageManager.
		if (activityCount > 0 && historySize > 0) {
			defaultActivityButton.setVisibility(VISIBLE);
			ResolveInfo activity = adapter.getDefaultActivity();
			PackageManager packageManager = context.getPackageManager();
			defaultImage.setImageDrawable(activity.loadIcon(packageManager));
			defaultActivityButton.setContentDescription(context.getString(
					R.string.abs__shareactionprovider_share_with_application, activity.loadLabel(packageManager)));
		} else {
			defaultActivityButton.setVisibility(GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ChooserDataModel dataModel = adapter.getDataModel();
		if (dataModel != null) {
			dataModel.registerObserver(dataObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ChooserDataModel dataModel = adapter.getDataModel();
		if (dataModel != null) {
			// An IllegalStateException from unregistering is swallowed, so detaching still goes on
			// to remove the layout listener.
			try {
				dataModel.unregisterObserver(dataObserver);
			} catch (IllegalStateException e) {
			}
		}
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer.isAlive()) {
			observer.removeGlobalOnLayoutListener(layoutListener);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without the default button the view is as tall as the action bar, like an action button.
		if (defaultActivityButton.getVisibility() != VISIBLE) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		// The view takes exactly the content's measured size.
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The content fills the view's own bounds, in coordinates relative to the view.
		content.layout(0, 0, right - left, bottom - top);
		// After each layout, an open popup gets the adapter's current max count and show-more
		// choice applied again.
		if (isShowingPopup()) {
			showPopup(adapter.getMaxActivityCount());
		} else {
			dismissPopup();
		}
	}
}
