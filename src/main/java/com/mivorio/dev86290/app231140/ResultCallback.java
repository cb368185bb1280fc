package com.mivorio.dev86290.app231140;

public abstract interface ResultCallback
{
  public abstract void onResult(Result result);
}
