package com.mivorio.dev86290.app231140;

import android.database.DataSetObserver;

/**
 * Forwards data set changes to the list adapter of the {@link ActivityChooserView}.
 */
final class ChooserDataObserver extends DataSetObserver {
	/**
	 * The {@link ActivityChooserView}.
	 */
	final ActivityChooserView chooser;

	/**
	 * @param chooser The {@link ActivityChooserView}.
	 */
	ChooserDataObserver(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		// chooser.adapter is used without a check, so it must be set before any notification
		// arrives.
		chooser.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		// Invalidation is passed on as invalidation, not as a plain change.
		chooser.adapter.notifyDataSetInvalidated();
	}
}
