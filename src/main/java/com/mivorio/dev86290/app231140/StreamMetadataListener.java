/*
 * Handles a metadata reply for the current stream, always finishing the pending request first. A
 * usable URL updates the item when it differs and schedules the next request, with an interval
 * chosen by whether the network is unmetered. Otherwise the item is rebuilt from the service's
 * item builder when one exists.
 */
package com.mivorio.dev86290.app231140;

final class StreamMetadataListener
  implements StreamResultListener
{
  final AudioService service;

  StreamMetadataListener(AudioService audioService)
  {
    this.service = audioService;
  }

  @Override
  public void onStreamResult(StreamResult result)
  {
    this.service.finishMetadataRequest();
    if ((result != null) && (result != StreamResult.empty()))
    {
      String str = result.getUrl();
      if ((str != null) && (!"".equals(str)))
      {
        // Equal URLs skip the rebuild, the notification update and the broadcast.
        if ((this.service.currentItem == null) || (!str.equals(this.service.currentItem.getUrl())))
        {
          AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
          builder.url = str;
          this.service.currentItem = builder.build();
          this.service.updateNotification(this.service.buildNotification());
          this.service.broadcastItemChanged();
        }
        long delay = UrlUtils.isOnUnmeteredNetwork(this.service) ? AudioService.METADATA_INTERVAL_UNMETERED : AudioService.METADATA_INTERVAL_METERED;
        this.service.scheduleMetadataRequest(this.service.currentItem.getId(), delay);
        return;
      }
    }
    if (this.service.itemBuilder != null)
      this.service.updateItem(this.service.itemBuilder.build());
  }
}
