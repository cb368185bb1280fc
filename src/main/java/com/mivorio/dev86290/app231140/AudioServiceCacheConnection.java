/*
 * Tracks the AudioService's binding to the cache service, setting its cacheService reference and
 * cacheServiceBound flag on connect and clearing both on disconnect.
 */
package com.mivorio.dev86290.app231140;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceCacheConnection
  implements ServiceConnection
{
  final AudioService service;

  AudioServiceCacheConnection(AudioService audioService)
  {
    this.service = audioService;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
    // ClassCastException.
    this.service.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.service.cacheServiceBound = true;
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    this.service.cacheServiceBound = false;
    this.service.cacheService = null;
  }
}
