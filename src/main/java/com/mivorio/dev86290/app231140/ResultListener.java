/*
 * Applies a resolved result to the audio service. A non-null result other than the object returned
 * by Result.empty() replaces the current item's URL, refreshes the notification and broadcasts the
 * change. notifyResultUpdated runs in every case.
 */
package com.mivorio.dev86290.app231140;

final class ResultListener
  implements ResultCallback
{
  final AudioService service;

  ResultListener(AudioService audioService)
  {
    this.service = audioService;
  }

  @Override
  public void onResult(Result result)
  {
    if ((result != null) && (result != Result.empty()))
    {
      AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
      builder.url = result.getUrl();
      this.service.currentItem = builder.build();
      this.service.updateNotification(this.service.buildNotification());
      this.service.broadcastItemChanged();
    }
    AudioService.notifyResultUpdated(this.service);
  }
}
