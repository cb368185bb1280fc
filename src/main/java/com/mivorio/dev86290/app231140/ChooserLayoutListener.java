package com.mivorio.dev86290.app231140;

import android.view.ViewTreeObserver;

/**
 * Listens to global layout changes to show or dismiss the popup
 * depending on the visibility of the chooser.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * The {@link ActivityChooserView}.
	 */
	final ActivityChooserView chooser;

	/**
	 * @param chooser The {@link ActivityChooserView}.
	 */
	ChooserLayoutListener(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onGlobalLayout() {
		// Acts only while the popup is up. A hidden chooser dismisses it, while a visible one
		// shows it again to follow the new layout and tells the provider its sub-UI is visible.
		if (chooser.isShowingPopup()) {
			if (!chooser.isShown()) {
				chooser.getListPopupWindow().dismiss();
			} else {
				chooser.getListPopupWindow().show();
				if (chooser.provider != null) {
					chooser.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
