/*
 * Mutable holder of AudioItem fields: copy an item, change fields such as url, then build a new
 * item from this builder.
 */
package com.mivorio.dev86290.app231140;

public final class AudioItemBuilder
{
  /**
   * Defaults are empty strings, a URI source type, zero duration and no enclosure.
   */
  String id = "";
  String url = "";
  String title = "";
  SourceType sourceType = SourceType.URI;
  String artist = "";
  String album = "";
  String artwork = "";
  int duration = 0;
  String description = "";
  String pubDate = "";
  Enclosure enclosure = null;

  public AudioItemBuilder()
  {
  }

  /**
   * Copies every field from the item, which must not be null; the enclosure object is shared, not
   * copied.
   */
  public AudioItemBuilder(AudioItem item)
  {
    this.id = item.id;
    this.url = item.url;
    this.title = item.title;
    this.sourceType = item.sourceType;
    this.artist = item.artist;
    this.album = item.album;
    this.artwork = item.artwork;
    this.duration = item.duration;
    this.description = item.description;
    this.pubDate = item.pubDate;
    this.enclosure = item.enclosure;
  }

  public AudioItem build()
  {
    return new AudioItem(this);
  }
}
