/*
 * Something that can be stopped and asked whether it has stopped.
 */
package com.mivorio.dev86290.app231140;

public interface Stoppable
{
  public boolean isStopped();

  public void stop();
}
