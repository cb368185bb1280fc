/*
 * Something that can be cancelled, optionally interrupting work already running.
 */
package com.mivorio.dev86290.app231140;

public interface Cancellable
{
  public boolean cancel(boolean mayInterruptIfRunning);
}
