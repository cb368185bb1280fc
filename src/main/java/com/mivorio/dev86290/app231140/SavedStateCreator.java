package com.mivorio.dev86290.app231140;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a SlidingPanel$SavedState back from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new SlidingPanel$SavedState(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
