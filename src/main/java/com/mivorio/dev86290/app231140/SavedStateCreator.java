/*
 * Parcelable.Creator for SlidingPanelSavedState: createFromParcel reads one state back from the
 * parcel, and newArray gives a typed array of the requested size.
 */
package com.mivorio.dev86290.app231140;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a SlidingPanelSavedState back from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new SlidingPanelSavedState(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SlidingPanelSavedState[size];
	}
}
