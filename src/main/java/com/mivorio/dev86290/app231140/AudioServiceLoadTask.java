/*
 * Runnable that later calls load on the audio service with the URL captured at construction.
 */
package com.mivorio.dev86290.app231140;

final class AudioServiceLoadTask
  implements Runnable
{
  final AudioService service;
  final String url;

  AudioServiceLoadTask(AudioService audioService, String itemUrl)
  {
    this.service = audioService;
    this.url = itemUrl;
  }

  @Override
  public void run()
  {
    this.service.load(this.url);
  }
}
