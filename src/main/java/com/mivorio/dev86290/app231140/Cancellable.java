package com.mivorio.dev86290.app231140;

public abstract interface Cancellable
{
  /**
   * Same signature as Future.cancel.
   */
  public abstract boolean cancel(boolean mayInterruptIfRunning);
}
