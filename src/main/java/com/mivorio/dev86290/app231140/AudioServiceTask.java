/*
 * Runnable that calls refresh on the given audio service when run.
 */
package com.mivorio.dev86290.app231140;

final class AudioServiceTask
  implements Runnable
{
  final AudioService service;

  AudioServiceTask(AudioService audioService)
  {
    this.service = audioService;
  }

  @Override
  public void run()
  {
    this.service.refresh();
  }
}
