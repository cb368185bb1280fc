/*
 * Handles the result of deleting a cached audio file. On success the key is marked not cached, its
 * status is set to READY and the deletion is broadcast with the file path; on failure an error
 * naming the path is broadcast.
 */
package com.mivorio.dev86290.app231140;

final class CacheDeleteCallback
  implements DeleteCallback
{
  final AudioCacheService cacheService;
  final String cacheKey;
  final String filePath;

  CacheDeleteCallback(AudioCacheService service, String key, String path)
  {
    this.cacheService = service;
    this.cacheKey = key;
    this.filePath = path;
  }

  @Override
  public void onDeleteResult(boolean deleted)
  {
    if (deleted)
    {
      this.cacheService.cacheMap.setCached(this.cacheKey, false);
      this.cacheService.cacheMap.setStatus(this.cacheKey, CacheState.READY);
      this.cacheService.broadcastDeleted(this.cacheKey, this.filePath);
      return;
    }
    this.cacheService.broadcastErrorMessage(this.cacheKey, "Unable to delete file: '" + this.filePath + "'");
  }
}
