/*
 * Listener handed one Result built from an audio source's tags.
 */
package com.mivorio.dev86290.app231140;

public interface ResultCallback
{
  public void onResult(Result result);
}
