/*
 * Parcelable creator for AudioCacheMap: createFromParcel builds one through its Parcel
 * constructor, and newArray returns a typed array of the given size with null slots.
 */
package com.mivorio.dev86290.app231140;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
	
	public final Object createFromParcel(Parcel source) {
		return new AudioCacheMap(source);
	}

	public final Object[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
