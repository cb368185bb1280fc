/*
 * Three audio focus states: focused, or unfocused with ducking allowed or not.
 */
package com.mivorio.dev86290.app231140;

enum AudioFocusState
{
  NoFocusNoDuck,
  NoFocusCanDuck,
  Focused
}
