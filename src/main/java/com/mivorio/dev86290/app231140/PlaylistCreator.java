/*
 * Parcelable creator that rebuilds a Playlist from a Parcel through Playlist's Parcel constructor
 * and allocates typed Playlist arrays.
 */
package com.mivorio.dev86290.app231140;

import android.os.Parcel;
import android.os.Parcelable;

/*package*/final class PlaylistCreator implements Parcelable.Creator {
		@Override
		public Playlist createFromParcel(Parcel source) {
			return new Playlist(source);
		}

		@Override
		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	}
