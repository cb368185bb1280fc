package com.mivorio.dev86290.app231140;

public abstract interface AudioFocusListener
{
  public abstract void onFocusGain();

  /**
   * canDuck is true when focus loss allows playing on at lower volume.
   */
  public abstract void onFocusLoss(boolean canDuck);
}
