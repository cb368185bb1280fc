package com.mivorio.dev86290.app231140;

public abstract interface Stoppable
{
  public abstract boolean isStopped();

  public abstract void stop();
}
