/*
 * Holds one playlist track as immutable values taken from an AudioItemBuilder, and carries them
 * across a Parcel. The constructor fills every string field, so only the enclosure can be null.
 * The predicates sort an item by its source: a folder asset, a live stream, or an http(s) URI the
 * cache can download. Track identity (isSameItem) is looser than equals, which compares every
 * field.
 */
package com.mivorio.dev86290.app231140;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Immutable: AudioItemBuilder makes a changed copy. Durations are in
 * seconds; pubDate is the feed's date text (DateParser reads it).
 */
public final class AudioItem implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new AudioItemCreator();

  final String id;
  final String url;
  final String title;
  final SourceType sourceType;
  final String artist;
  final String album;
  final String artwork;
  final int duration;
  final String description;
  final String pubDate;
  final Enclosure enclosure;

  /**
   * Each string field the builder left null becomes "", so getters, equals and isSameItem can call
   * String methods with no null checks; a missing source type becomes URI, and only the enclosure
   * may stay null.
   */
  AudioItem(AudioItemBuilder builder)
  {
    this.id = nonNull(builder.id);
    this.url = nonNull(builder.url);
    this.title = nonNull(builder.title);
    this.sourceType = builder.sourceType != null ? builder.sourceType : SourceType.URI;
    this.artist = nonNull(builder.artist);
    this.album = nonNull(builder.album);
    this.artwork = nonNull(builder.artwork);
    this.duration = builder.duration;
    this.description = nonNull(builder.description);
    this.pubDate = nonNull(builder.pubDate);
    this.enclosure = builder.enclosure;
  }

  /**
   * Fields are read in exactly the order writeToParcel writes them; changing one order without the
   * other shifts every later field. The int before the enclosure is 1 when its url, mime type and
   * length follow, and 0 when there is none.
   */
  AudioItem(Parcel parcel)
  {
    this.id = parcel.readString();
    this.url = parcel.readString();
    this.title = parcel.readString();
    // Reads back the enum name written by writeToParcel; a name that matches no constant makes
    // valueOf throw IllegalArgumentException.
    this.sourceType = SourceType.valueOf(parcel.readString());
    this.artist = parcel.readString();
    this.album = parcel.readString();
    this.artwork = parcel.readString();
    this.duration = parcel.readInt();
    this.description = parcel.readString();
    this.pubDate = parcel.readString();
    if (parcel.readInt() != 0)
      this.enclosure = new Enclosure(parcel.readString(), parcel.readString(), parcel.readLong());
    else
      this.enclosure = null;
  }

  private static String nonNull(String s)
  {
    return s != null ? s : "";
  }

  static AudioItem empty()
  {
    return new AudioItemBuilder().build();
  }

  String getId()
  {
    return id;
  }

  String getUrl()
  {
    return url;
  }

  String getTitle()
  {
    return title;
  }

  SourceType getSourceType()
  {
    return sourceType;
  }

  String getArtist()
  {
    return artist;
  }

  String getAlbum()
  {
    return album;
  }

  String getArtwork()
  {
    return artwork;
  }

  int getDuration()
  {
    return duration;
  }

  String getDescription()
  {
    return description;
  }

  String getPubDate()
  {
    return pubDate;
  }

  Enclosure getEnclosure()
  {
    return enclosure;
  }

  boolean hasEnclosure()
  {
    // An enclosure whose url is empty counts as no enclosure.
    return enclosure != null && enclosure.url.length() > 0;
  }

  /** An asset in the playlist's folder. */
  boolean isLocal()
  {
    return sourceType == SourceType.ASSET;
  }

  /** A live stream: played from the network, never downloaded. */
  boolean isStreamable()
  {
    return sourceType.isStream();
  }

  /** A remote file (http or https) that the cache can download. */
  boolean isCacheable()
  {
    if (sourceType != SourceType.URI)
      return false;
    String scheme = Uri.parse(url).getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  /** Nothing to play: no URL. */
  boolean isUnplayable()
  {
    return url.length() == 0;
  }

  /**
   * The same track: equal ids when both have one, else equal URLs.
   */
  boolean isSameItem(AudioItem other)
  {
    if (other == null)
      return false;
    // Ids decide only when both items have one: ids "7" and "" fall through to comparing URLs.
    if (id.length() > 0 && other.id.length() > 0)
      return id.equals(other.id);
    return url.equals(other.url);
  }

  /** Null-safe isSameItem: two nulls are the same, one null is not. */
  static boolean isSameItem(AudioItem a, AudioItem b)
  {
    // Covers two nulls; when only b is null, a.isSameItem(null) returns false.
    if (a == b)
      return true;
    return a != null && a.isSameItem(b);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof AudioItem))
      return false;
    AudioItem other = (AudioItem)o;
    return id.equals(other.id) && url.equals(other.url) && title.equals(other.title)
        && sourceType == other.sourceType && artist.equals(other.artist) && album.equals(other.album)
        && artwork.equals(other.artwork) && duration == other.duration
        && description.equals(other.description) && pubDate.equals(other.pubDate)
        && (enclosure == null ? other.enclosure == null : enclosure.equals(other.enclosure));
  }

  @Override
  public int hashCode()
  {
    // Hashes only id, url and title, a subset of what equals compares, so equal items always hash
    // alike, while items differing only in, say, duration share a hash.
    return (id.hashCode() * 31 + url.hashCode()) * 31 + title.hashCode();
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(id);
    parcel.writeString(url);
    parcel.writeString(title);
    parcel.writeString(sourceType.name());
    parcel.writeString(artist);
    parcel.writeString(album);
    parcel.writeString(artwork);
    parcel.writeInt(duration);
    parcel.writeString(description);
    parcel.writeString(pubDate);
    // The 1/0 flag tells the Parcel constructor whether three enclosure values follow.
    if (enclosure != null)
    {
      parcel.writeInt(1);
      parcel.writeString(enclosure.url);
      parcel.writeString(enclosure.mimeType);
      parcel.writeLong(enclosure.length);
    }
    else
      parcel.writeInt(0);
  }
}
