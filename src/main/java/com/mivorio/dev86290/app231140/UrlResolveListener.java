package com.mivorio.dev86290.app231140;

/**
 * Told the stream URL a stream's playlist names, and the alternate one after it; an unusable URL
 * is empty.
 */
public interface UrlResolveListener
{
  public void onStreamUrlResolved(String url, String alternateUrl);
}
