/*
 * Runnable that later calls play on the audio service with the URL captured at construction.
 */
package com.mivorio.dev86290.app231140;

final class AudioServicePlayTask
  implements Runnable
{
  final AudioService service;
  final String url;

  AudioServicePlayTask(AudioService audioService, String itemUrl)
  {
    this.service = audioService;
    this.url = itemUrl;
  }

  @Override
  public void run()
  {
    this.service.play(this.url);
  }
}
