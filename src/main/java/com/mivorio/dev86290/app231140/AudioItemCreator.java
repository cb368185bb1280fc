/*
 * Parcelable creator that rebuilds an AudioItem from a parcel and allocates AudioItem arrays of
 * the requested size.
 */
package com.mivorio.dev86290.app231140;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return new AudioItem(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return new AudioItem[size];
  }
}
