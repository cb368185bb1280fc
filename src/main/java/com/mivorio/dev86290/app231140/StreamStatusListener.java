/*
 * Reacts to a stream status check. An empty result or an offline stream shows an error, and an
 * online stream gets one restart, after which it shows the generic access error.
 */
package com.mivorio.dev86290.app231140;

final class StreamStatusListener
  implements StreamResultListener
{
  final AudioService service;

  StreamStatusListener(AudioService audioService)
  {
    this.service = audioService;
  }

  @Override
  public void onStreamResult(StreamResult result)
  {
    if ((result == null) || (result == StreamResult.empty()))
    {
      this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
      return;
    }
    if (!result.isOnline())
    {
      this.service.showError(this.service.getString(R.string.shoutcast_stream_offline));
      return;
    }
    if (!this.service.retried)
    {
      // Before restarting, delayedTask is queued 100 ms ahead and audio focus is released.
      this.service.handler.postDelayed(this.service.delayedTask, 100L);
      this.service.audioFocusHelper.abandonFocus();
      AudioService.restartPlayback(this.service);
      return;
    }
    this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
  }
}
