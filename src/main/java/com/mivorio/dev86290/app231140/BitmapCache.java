/*
 * Process-wide LRU bitmap cache for Volley image loading, sized in kilobytes to a quarter of the
 * maximum heap. Bitmaps of 2048 pixels or more on either side are resized before storage.
 */
package com.mivorio.dev86290.app231140;

import android.graphics.Bitmap;

public class BitmapCache extends android.support.v4.util.LruCache
  implements com.android.volley.toolbox.ImageLoader.ImageCache
{
  private static BitmapCache instance = null;

  private BitmapCache()
  {
    // For example, a 256 MB heap limit gives 262144 KB / 4 = 65536 KB of cache.
    this((int)(Runtime.getRuntime().maxMemory() / 1024L) / 4);
  }

  private BitmapCache(int maxSize)
  {
    super(maxSize);
  }

  public static Bitmap scaleBitmapIfNecessary(Bitmap bitmap)
  {
    if ((bitmap != null) && ((bitmap.getHeight() >= 2048) || (bitmap.getWidth() >= 2048)))
    {
      // The result is always 1024 by 1024 pixels, whatever the original width and height.
      Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
      if (scaledBitmap != null)
        bitmap = scaledBitmap;
    }
    return bitmap;
  }

  public static BitmapCache getInstance()
  {
    if (instance == null)
    {
      synchronized (BitmapCache.class)
      {
        if (instance == null)
          instance = new BitmapCache();
      }
    }
    return instance;
  }

  @Override
  public final Bitmap getBitmap(String key)
  {
    return (Bitmap) get(key);
  }

  @Override
  public final void putBitmap(String key, Bitmap bitmap)
  {
    Bitmap scaledBitmap = scaleBitmapIfNecessary(bitmap);
    if (scaledBitmap != null)
      put(key, scaleBitmapIfNecessary(scaledBitmap));
  }

  @Override
  protected final int sizeOf(Object key, Object value)
  {
    Bitmap bitmap = (Bitmap)value;
    // Reports each entry's cost in KB to match the KB limit; a 1024 by 1024 ARGB_8888 bitmap has
    // 4096 row bytes, so 4096 * 1024 / 1024 = 4096 KB.
    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
  }
}
