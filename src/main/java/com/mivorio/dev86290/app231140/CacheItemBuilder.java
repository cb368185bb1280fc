/*
 * Mutable CacheItem fields for copying and rebuilding an item; state stays null unless copied or
 * set.
 */
package com.mivorio.dev86290.app231140;

public final class CacheItemBuilder
{
  String key = "";
  int size;
  CacheState state;
  boolean ready;

  public CacheItemBuilder()
  {
  }

  public CacheItemBuilder(CacheItem item)
  {
    this.size = item.size;
    this.state = item.state;
    this.ready = item.ready;
    this.key = item.key;
  }

  public CacheItem build()
  {
    return new CacheItem(this);
  }
}
