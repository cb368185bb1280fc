/*
 * Holds a task, its self-reposting runner and a Handler on the constructing thread's looper, with
 * a 500 ms default interval. A null task leaves both runner and task null.
 */
package com.mivorio.dev86290.app231140;

import android.os.Handler;

public final class PeriodicTask
{
  boolean running;
  Handler handler;
  int intervalMs = 500;
  Runnable runner;
  Runnable task;

  public PeriodicTask(Runnable periodicTask)
  {
    if (periodicTask != null)
    {
      this.task = periodicTask;
      this.runner = new PeriodicRunner(this);
    }
    this.handler = new Handler();
  }
}
