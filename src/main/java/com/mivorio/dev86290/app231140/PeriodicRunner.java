/*
 * Runs the owner's task and reposts itself on the owner's handler after intervalMs, repeating
 * until the task field is null.
 */
package com.mivorio.dev86290.app231140;

final class PeriodicRunner
  implements Runnable
{
  final PeriodicTask owner;

  PeriodicRunner(PeriodicTask periodicTask)
  {
    this.owner = periodicTask;
  }

  @Override
  public void run()
  {
    if (this.owner.task != null)
    {
      this.owner.task.run();
      this.owner.handler.postDelayed(this.owner.runner, this.owner.intervalMs);
    }
  }
}
