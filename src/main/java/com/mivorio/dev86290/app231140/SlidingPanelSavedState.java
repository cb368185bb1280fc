/*
 * Carries one int through the view state save and restore cycle; the parcel constructor and
 * writeToParcel must handle it after the base state, in the same order.
 */
package com.mivorio.dev86290.app231140;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanelSavedState extends View.BaseSavedState {
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	int savedValue;
	
	SlidingPanelSavedState(Parcel parcel) {
		super(parcel);
		savedValue = parcel.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(savedValue);
	}
}
