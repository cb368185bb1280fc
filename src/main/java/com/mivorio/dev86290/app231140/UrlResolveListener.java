package com.mivorio.dev86290.app231140;

/**
 * Told the stream URL a stream's playlist names, and the alternate one after it; an unusable URL
 * is empty.
 */
public abstract interface UrlResolveListener
{
  public abstract void onStreamUrlResolved(String url, String alternateUrl);
}
