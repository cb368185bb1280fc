package com.mivorio.dev86290.app231140;

public abstract interface StreamResultListener
{
  public abstract void onStreamResult(StreamResult result);
}
