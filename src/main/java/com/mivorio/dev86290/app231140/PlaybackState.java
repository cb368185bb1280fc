/*
 * Player states: stopped, preparing, playing or paused.
 */
package com.mivorio.dev86290.app231140;

enum PlaybackState
{
  Stopped,
  Preparing,
  Playing,
  Paused
}
