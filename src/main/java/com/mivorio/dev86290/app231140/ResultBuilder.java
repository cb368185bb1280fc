/*
 * Builds a Result through chained calls: each setter stores one field and returns the same
 * builder, and build() copies the fields into a new Result. A field that was never set stays null,
 * which Result treats as a tag not found. Changing the builder later does not alter Results
 * already built.
 */
package com.mivorio.dev86290.app231140;

public final class ResultBuilder
{
  String title;
  String artist;
  String album;
  String year;
  String duration;
  String genre;
  String url;

  public final ResultBuilder title(String value)
  {
    this.title = value;
    return this;
  }

  public final ResultBuilder artist(String value)
  {
    this.artist = value;
    return this;
  }

  public final ResultBuilder album(String value)
  {
    this.album = value;
    return this;
  }

  public final ResultBuilder year(String value)
  {
    this.year = value;
    return this;
  }

  public final ResultBuilder duration(String value)
  {
    this.duration = value;
    return this;
  }

  public final ResultBuilder genre(String value)
  {
    this.genre = value;
    return this;
  }

  public final ResultBuilder url(String value)
  {
    this.url = value;
    return this;
  }

  public final Result build()
  {
    return new Result(this);
  }
}
