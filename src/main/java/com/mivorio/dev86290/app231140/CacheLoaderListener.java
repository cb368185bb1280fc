package com.mivorio.dev86290.app231140;

final class CacheLoaderListener
  implements CacheListener
{
  final AudioCacheLoaderReceiver receiver;

  CacheLoaderListener(AudioCacheLoaderReceiver loaderReceiver)
  {
    this.receiver = loaderReceiver;
  }

  @Override
  public void onStatusChanged(String key, CacheState state)
  {
    // The status change is always broadcast first. The optional direct listener is notified only
    // when one is set.
    this.receiver.service.broadcastStatusChange(key, state);
    if (this.receiver.service.listener != null)
      this.receiver.service.listener.onStatusChanged(key, state);
  }
}
