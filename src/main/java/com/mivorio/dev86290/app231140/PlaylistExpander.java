package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist: from an M3U playlist in the app's assets (Podcast3422 builds its static
 * playlist so), from the items of an existing playlist (the manager), and from the tracks of the
 * Podcast3422_track_* arrays, where a track of type "feed" expands, over HTTP, into the episodes
 * of that podcast feed. build() blocks while it reads a feed; cancel() stops it from another
 * thread, and build() then returns null.
 */
public final class PlaylistExpander
{
	static final String TRACK_TYPE_FEED = "feed";

	private static final String ITUNES_NAMESPACE = "http://www.itunes.com/dtds/podcast-1.0.dtd";
	private static final int TIMEOUT_MILLISECS = 15000;

	private final Context context;
	private String id;
	private String name;
	private String assetPlaylist;
	private String ownerTag = "";
	private String ownerClass = "";
	private PlaylistType type = PlaylistType.MANUAL;
	private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private List<AudioItem> items;
	private int position = -1;
	private String[] files;
	private String[] titles;
	private String[] descriptions;
	private String[] types;

	private volatile JobState state = JobState.PENDING;
	private volatile HttpURLConnection connection;

	/** An expander that reads its asset playlist through context. */
	public PlaylistExpander(Context context)
	{
		this.context = context;
	}

	/** An expander for the playlist of this id and name (its items come through withItems). */
	public PlaylistExpander(String id, String name)
	{
		this.context = null;
		this.id = id;
		this.name = name;
	}

	/** The M3U playlist in the assets; its folder is the playlist's folder. */
	public PlaylistExpander withAssetPlaylist(String path)
	{
		assetPlaylist = path;
		if (id == null)
			id = path;
		if (name == null)
			name = path.substring(path.lastIndexOf('/') + 1);
		return this;
	}

	/** The owner tag: the class name of the screen that owns the playlist. */
	public PlaylistExpander withOwner(Context owner)
	{
		ownerTag = owner.getClass().getName();
		return this;
	}

	/** The class of the screen that shows an item of the playlist. */
	public PlaylistExpander withOwnerClass(String className)
	{
		ownerClass = className;
		return this;
	}

	public PlaylistExpander withType(PlaylistType playlistType)
	{
		type = playlistType;
		return this;
	}

	public PlaylistExpander withMode(PlaylistMode playlistMode)
	{
		mode = playlistMode;
		return this;
	}

	public PlaylistExpander withRepeatMode(RepeatMode repeat)
	{
		repeatMode = repeat;
		return this;
	}

	/** The items to start from, in place of an asset playlist. */
	public PlaylistExpander withItems(List<AudioItem> audioItems)
	{
		items = new ArrayList<AudioItem>(audioItems);
		return this;
	}

	public PlaylistExpander withPosition(int index)
	{
		position = index;
		return this;
	}

	/** The repeat mode, as Playlist.getOptions gives it. */
	public PlaylistExpander withOptions(RepeatMode repeat)
	{
		return withRepeatMode(repeat);
	}

	/** The tracks to add after the items, as the four Podcast3422_track_* arrays give them. */
	public PlaylistExpander withTracks(String[] trackFiles, String[] trackTitles, String[] trackDescriptions, String[] trackTypes)
	{
		files = trackFiles;
		titles = trackTitles;
		descriptions = trackDescriptions;
		types = trackTypes;
		return this;
	}

	boolean isPending()
	{
		return state == JobState.PENDING;
	}

	boolean isRunning()
	{
		return state == JobState.RUNNING;
	}

	boolean isCancelled()
	{
		return state == JobState.CANCELLED;
	}

	/** Stops a pending or running build; a feed being read is disconnected. */
	void cancel()
	{
		if (state == JobState.PENDING || state == JobState.RUNNING)
		{
			state = JobState.CANCELLED;

			HttpURLConnection current = connection;
			if (current != null)
				current.disconnect();
		}
	}

	/**
	 * Builds the playlist. Returns null when it was cancelled (isCancelled) or when the asset
	 * playlist or a feed could not be read or parsed.
	 */
	public Playlist build()
	{
		if (state != JobState.PENDING)
			return null;
		state = JobState.RUNNING;

		List<AudioItem> result = new ArrayList<AudioItem>();
		// The id is the asset playlist's path, so its folder is the folder of the local items.
		int slash = id != null ? id.lastIndexOf('/') : -1;
		String folder = slash > 0 ? id.substring(0, slash) : "";

		try
		{
			if (items != null)
				result.addAll(items);
			else if (assetPlaylist != null)
				readAssetPlaylist(result);

			if (files != null)
			{
				for (int i = 0; i < files.length && !isCancelled(); i++)
				{
					String title = element(titles, i);
					String description = element(descriptions, i);

					if (TRACK_TYPE_FEED.equals(element(types, i)))
						readFeed(files[i], title, result);
					else
					{
						AudioItemBuilder builder = new AudioItemBuilder();
						builder.url = files[i];
						builder.title = title;
						builder.description = description;
						result.add(builder.build());
					}
				}
			}
		}
		catch (IOException e)
		{
			if (!isCancelled())
			{
				e.printStackTrace();
				state = JobState.ERROR;
			}
		}
		catch (XmlPullParserException e)
		{
			if (!isCancelled())
			{
				e.printStackTrace();
				state = JobState.ERROR;
			}
		}
		catch (RuntimeException e)
		{
			// a connection disconnected by cancel() while it is being read may fail so
			if (!isCancelled())
				throw e;
		}
		finally
		{
			connection = null;
		}

		if (state != JobState.RUNNING)
			return null;
		state = JobState.DONE;

		Playlist playlist = new Playlist(id, name, result, folder, ownerClass, ownerTag, type, mode, repeatMode);
		playlist.setCurrentIndex(position);
		// a shuffled order starts at the current item
		playlist.setPlaylistMode(mode);
		return playlist;
	}

	private static String element(String[] array, int index)
	{
		return array != null && index < array.length ? array[index] : "";
	}

	/**
	 * Reads the asset playlist: one file per line, relative to the playlist's folder (an asset) or
	 * a URL; an "#EXTINF:seconds,title" line names the file that follows, and seconds of -1 mark it
	 * as a live stream; other lines starting with '#' are comments.
	 */
	private void readAssetPlaylist(List<AudioItem> result) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPlaylist), "UTF-8"));
		try
		{
			AudioItemBuilder builder = new AudioItemBuilder();
			String line;

			while ((line = reader.readLine()) != null && !isCancelled())
			{
				line = line.trim();

				if (line.startsWith("#EXTINF:"))
				{
					int comma = line.indexOf(',');
					String seconds = comma > 0 ? line.substring(8, comma) : line.substring(8);
					int duration = Integer.parseInt(seconds.trim());
					if (duration == -1)
						builder.sourceType = SourceType.STREAM;
					builder.duration = Math.max(0, duration);
					builder.title = comma > 0 ? line.substring(comma + 1).trim() : "";
				}
				else if (line.length() > 0 && !line.startsWith("#"))
				{
					builder.url = line;
					if (builder.sourceType != SourceType.STREAM)
						builder.sourceType = Uri.parse(line).getScheme() == null ? SourceType.ASSET : SourceType.URI;
					if (builder.title.length() == 0)
						builder.title = line.substring(line.lastIndexOf('/') + 1);
					result.add(builder.build());
					builder = new AudioItemBuilder();
				}
			}
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Bad #EXTINF line in " + assetPlaylist);
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * Reads the RSS feed at url and adds an item for each of its entries with an enclosure: the
	 * enclosure's URL, the entry's title, description, pubDate and itunes:duration, and the
	 * track's title as the album.
	 */
	private void readFeed(String url, String album, List<AudioItem> result) throws IOException, XmlPullParserException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLISECS);
		conn.setReadTimeout(TIMEOUT_MILLISECS);
		connection = conn;

		try
		{
			// a cancel that came before the connection was published could not disconnect it
			if (isCancelled())
				return;

			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + responseCode + " from " + url);

			InputStream in = conn.getInputStream();
			try
			{
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(in, null);

				AudioItemBuilder builder = null;
				int event = parser.getEventType();

				while (event != XmlPullParser.END_DOCUMENT && !isCancelled())
				{
					if (event == XmlPullParser.START_TAG)
					{
						String tag = parser.getName();
						boolean plain = "".equals(parser.getNamespace());

						if (plain && "item".equals(tag))
						{
							builder = new AudioItemBuilder();
							builder.album = album;
						}
						else if (builder != null)
						{
							if (plain && "title".equals(tag))
								builder.title = XmlParserUtils.readText(parser);
							else if (plain && "description".equals(tag))
								builder.description = XmlParserUtils.readText(parser);
							else if (plain && "pubDate".equals(tag))
								builder.pubDate = XmlParserUtils.readText(parser);
							else if (plain && "guid".equals(tag))
								builder.id = XmlParserUtils.readText(parser);
							else if (plain && "enclosure".equals(tag))
							{
								String length = XmlParserUtils.readAttribute(parser, "length");
								builder.enclosure = new Enclosure(XmlParserUtils.readAttribute(parser, "url"),
										XmlParserUtils.readAttribute(parser, "type"), length.matches("\\d+") ? Long.parseLong(length) : 0);
								builder.url = builder.enclosure.url;
							}
							else if (ITUNES_NAMESPACE.equals(parser.getNamespace()) && "duration".equals(tag))
								builder.duration = parseDuration(XmlParserUtils.readText(parser));
						}
					}
					else if (event == XmlPullParser.END_TAG && builder != null && "item".equals(parser.getName()))
					{
						if (builder.url.length() > 0)
							result.add(builder.build());
						builder = null;
					}

					event = parser.next();
				}
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			conn.disconnect();
		}
	}

	/** Seconds of an itunes:duration: "SS", "MM:SS" or "HH:MM:SS"; 0 when unreadable. */
	static int parseDuration(String text)
	{
		int seconds = 0;
		for (String part : text.trim().split(":"))
		{
			if (!part.matches("\\d+"))
				return 0;
			seconds = seconds * 60 + Integer.parseInt(part);
		}
		return seconds;
	}
}
