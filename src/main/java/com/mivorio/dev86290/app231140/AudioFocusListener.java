/*
 * Callbacks for regaining audio focus and for losing it, with or without ducking.
 */
package com.mivorio.dev86290.app231140;

public interface AudioFocusListener
{
  public void onFocusGain();

  public void onFocusLoss(boolean canDuck);
}
