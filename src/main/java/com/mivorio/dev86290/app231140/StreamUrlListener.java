/*
 * Applies a resolved stream URL to the audio service and plans the next resolution. A usable URL
 * updates the current item when it changes and starts playback. Otherwise the alternate URL, when
 * usable and new, replaces it, the retry count rises and a retry delay is used. The pending
 * request is then replaced by a new one while retries remain and an item exists, and the request
 * is always marked finished.
 */
package com.mivorio.dev86290.app231140;

final class StreamUrlListener
  implements UrlResolveListener
{
  final AudioService service;

  StreamUrlListener(AudioService audioService)
  {
    this.service = audioService;
  }

  @Override
  public void onStreamUrlResolved(String url, String alternateUrl)
  {
    long delay = 10000L;
    boolean unmetered = UrlUtils.isOnUnmeteredNetwork(this.service);
    long interval;
    if (unmetered)
      interval = AudioService.STREAM_URL_INTERVAL_UNMETERED;
    else
      interval = AudioService.STREAM_URL_INTERVAL_METERED;
    // The delay is at least 10 s: an interval of 5000 ms leaves 10000, while 30000 ms gives 30000.
    if (interval >= 10000L)
      delay = interval;
    // Null, empty and "unspecified" in any letter case all count as no URL.
    if ((url != null) && (!"".equals(url)) && (!"unspecified".equalsIgnoreCase(url)))
    {
      if ((this.service.currentItem == null) || (!url.equals(this.service.currentItem.getUrl())))
      {
        AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
        builder.url = url;
        this.service.currentItem = builder.build();
        this.service.updateNotification(this.service.buildNotification());
        this.service.broadcastItemChanged();
      }
      AudioService.startPlayback(this.service);
    }
    else
    {
      if ((alternateUrl != null) && (!"".equals(alternateUrl)) && (!"unspecified".equalsIgnoreCase(alternateUrl)) && ((this.service.currentItem == null) || (!alternateUrl.equals(this.service.currentItem.getUrl()))))
      {
        AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
        builder.url = alternateUrl;
        this.service.currentItem = builder.build();
        this.service.updateNotification(this.service.buildNotification());
        this.service.broadcastItemChanged();
      }
      // Counted even when the alternate URL is used, so repeated failures stop the rescheduling
      // once the count reaches the network's maximum.
      this.service.retryCount += 1;
      if (unmetered)
        delay = AudioService.STREAM_URL_RETRY_UNMETERED;
      else
        delay = AudioService.STREAM_URL_RETRY_METERED;
      // retry delay is capped at one minute
      if (delay > 60000L)
        delay = 60000L;
    }
    this.service.cancelStreamUrlRequest();
    int maxRetries = unmetered ? AudioService.MAX_RETRIES_UNMETERED : AudioService.MAX_RETRIES_METERED;
    if (this.service.retryCount < maxRetries && this.service.currentItem != null)
      this.service.scheduleStreamUrlRequest(this.service.currentItem.getId(), delay);
    AudioService.finishStreamUrlRequest(this.service);
  }
}
