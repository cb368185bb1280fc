/*
 * Handles every click, long click, list item click and popup dismissal for an ActivityChooserView,
 * reading and writing the chooser's fields directly. A click on the default activity button
 * launches the data model's default activity. A click on the expand button, or a long click on the
 * default button, opens the popup limited to initialActivityCount, and isSelectingDefault records
 * which of the two opened it. List item clicks then either change the default activity or launch
 * the chosen one. Dismissing the popup notifies the chooser's dismiss listener and provider, and a
 * view other than the expected buttons throws IllegalArgumentException.
 */
package com.mivorio.dev86290.app231140;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Listener for handling taps (all clicks in fact) on the menu.
 */
final class ChooserClickListener implements View.OnClickListener, View.OnLongClickListener, 
			AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	
	/**
	 * The {@link ActivityChooserView}.
	 */
	final ActivityChooserView chooser;

	/**
	 * @param chooser The {@link ActivityChooserView}.
	 */
	ChooserClickListener(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onClick(View v) {
		if (v == chooser.defaultActivityButton) {
            chooser.dismissPopup();
            ResolveInfo defaultActivity = chooser.adapter.getDefaultActivity();
            // The default activity is turned into a model index because chooseActivity takes an
            // index, not a ResolveInfo.
            int index = chooser.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent chooseAct = chooser.adapter.getDataModel().chooseActivity(index);
            if (chooseAct != null) {
            	chooser.context.startActivity(chooseAct);
            }
        } else if (v == chooser.expandButton) {
            // Cleared so that a later item click launches the activity instead of changing the
            // default.
            chooser.isSelectingDefault = false;
            chooser.showPopup(chooser.initialActivityCount);
        } else {
            throw new IllegalArgumentException();
        }
	}

	@Override
	public final void onDismiss() {
		if (chooser.onDismissListener != null) {
			chooser.onDismissListener.onDismiss();
		}
        if (chooser.provider != null) {
            chooser.provider.subUiVisibilityChanged(false);
        }
	}

	@Override
	public final void onItemClick(AdapterView adapter, View view, int position, long l) {
		switch (((ChooserListAdapter) adapter.getAdapter()).getItemViewType(position)) {
            case ChooserListAdapter.ITEM_VIEW_TYPE_FOOTER:
                // The footer reopens the popup with no limit, so every activity is listed.
                chooser.showPopup(Integer.MAX_VALUE);
                break;
            case ChooserListAdapter.ITEM_VIEW_TYPE_MENU_ITEM:
                chooser.dismissPopup();
                if (chooser.isSelectingDefault) {
                    // Position 0 is ignored, so only a later item can become the new default.
                    if (position > 0) {
                        chooser.adapter.getDataModel().setDefaultActivity(position);
                    }
                } else {
                    if (!chooser.adapter.isIncludeDefault()) {
                        // The list omits the default item here, so the position is shifted by one
                        // to reach the model index; for example, tapping row 0 launches model
                        // activity 1.
                        position++;
                    }
                    Intent chooserIntent = chooser.adapter.getDataModel().chooseActivity(position);
                    if (chooserIntent != null) {
                    	chooser.context.startActivity(chooserIntent);
                    }                    				   				
                }
                break;
            default:
                throw new IllegalArgumentException();
        }		
	}

	@Override
	public final boolean onLongClick(View v) {
		if (v == chooser.defaultActivityButton) {
            // With no items in the adapter, a long click opens nothing but is still consumed.
            if (chooser.adapter.getCount() > 0) {
                chooser.isSelectingDefault = true;
                chooser.showPopup(chooser.initialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
	}
	
}
