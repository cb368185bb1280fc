/*
 * Parcelable creator that rebuilds a CacheItem from a parcel and allocates CacheItem arrays of the
 * requested size.
 */
package com.mivorio.dev86290.app231140;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return new CacheItem(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return new CacheItem[size];
  }
}
