package com.mivorio.dev86290.app231140;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: its key (the stream URL), its size (the saved play position in
 * ms), its state and whether the file is downloaded (ready). Immutable: CacheItemBuilder makes a
 * changed copy.
 */
public final class CacheItem implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new CacheItemCreator();

  final String key;
  final int size;
  final CacheState state;
  final boolean ready;

  CacheItem(CacheItemBuilder builder)
  {
    this.key = builder.key != null ? builder.key : "";
    this.size = builder.size;
    this.state = builder.state != null ? builder.state : CacheState.NONE;
    this.ready = builder.ready;
  }

  CacheItem(Parcel parcel)
  {
    this.key = parcel.readString();
    this.size = parcel.readInt();
    this.state = CacheState.valueOf(parcel.readString());
    this.ready = parcel.readInt() != 0;
  }

  static CacheItem emptyItem()
  {
    return new CacheItemBuilder().build();
  }

  String getKey()
  {
    return key;
  }

  int getSize()
  {
    return size;
  }

  CacheState getStatus()
  {
    return state;
  }

  boolean isCached()
  {
    return ready;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(key);
    parcel.writeInt(size);
    parcel.writeString(state.name());
    parcel.writeInt(ready ? 1 : 0);
  }
}
