package com.mivorio.dev86290.app231140;

/**
 * What a look at a stream found: the URL it answered on and whether it is on the air. empty() is
 * one shared instance, so callers compare against it by reference.
 */
public final class StreamResult
{
  private static final StreamResult EMPTY = new StreamResult("", false);

  private final String url;
  private final boolean online;

  public StreamResult(String url, boolean online)
  {
    this.url = url != null ? url : "";
    this.online = online;
  }

  public static StreamResult empty()
  {
    return EMPTY;
  }

  public final String getUrl()
  {
    return url;
  }

  public final boolean isOnline()
  {
    return online;
  }
}
