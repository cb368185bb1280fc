package com.mivorio.dev86290.app231140;

import android.database.DataSetObserver;

/**
 * Notifies the {@link ActivityChooserView} when its data changes.
 */
final class ChooserModelObserver extends DataSetObserver {
	/**
	 * The {@link ActivityChooserView}.
	 */
	final ActivityChooserView chooser;

	/**
	 * @param chooser The {@link ActivityChooserView}.
	 */
	ChooserModelObserver(ActivityChooserView chooser) {
		this.chooser = chooser;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		// Lets the chooser update after its data model changes. setDataModel registers this
		// observer only while the chooser is shown.
		chooser.onDataModelChanged();
	}
}
