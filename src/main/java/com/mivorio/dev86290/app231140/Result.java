package com.mivorio.dev86290.app231140;

/**
 * The tags read from an audio source, and the source's URL. ResultBuilder makes one; empty() is
 * one shared instance, so callers compare against it by reference. A tag that was not found is
 * null.
 */
public final class Result
{
  private static final Result EMPTY = new ResultBuilder().build();

  private final String title;
  private final String artist;
  private final String album;
  private final String year;
  private final String duration;
  private final String genre;
  private final String url;

  Result(ResultBuilder builder)
  {
    this.title = builder.title;
    this.artist = builder.artist;
    this.album = builder.album;
    this.year = builder.year;
    this.duration = builder.duration;
    this.genre = builder.genre;
    this.url = builder.url;
  }

  public static Result empty()
  {
    return EMPTY;
  }

  public final String getTitle()
  {
    return title;
  }

  public final String getArtist()
  {
    return artist;
  }

  public final String getAlbum()
  {
    return album;
  }

  public final String getYear()
  {
    return year;
  }

  public final String getDuration()
  {
    return duration;
  }

  public final String getGenre()
  {
    return genre;
  }

  public final String getUrl()
  {
    return url;
  }
}
