package com.mivorio.dev86290.app231140;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as it is stored in a file of the app: JSON with the time it was written. load reads
 * such a file (new Playlist(cache, context) then makes the playlist); write stores the playlist
 * the cache was made from. state is the job's state; setting it to CANCELLED from another thread
 * stops a load.
 */
public final class PlaylistCache
{
	volatile JobState state = JobState.PENDING;
	/** When the playlist was written, in milliseconds since the epoch. */
	long timestamp;

	String id;
	String name;
	String folder;
	String ownerClass;
	String ownerTag;
	PlaylistType type;
	PlaylistMode playlistMode;
	RepeatMode repeatMode;
	int currentIndex = -1;
	List<AudioItem> items = new ArrayList<AudioItem>();

	/** An empty cache, to load. */
	public PlaylistCache()
	{
	}

	/** A cache of playlist, to write. */
	public PlaylistCache(Playlist playlist)
	{
		id = playlist.getId();
		name = playlist.getName();
		folder = playlist.getFolder();
		ownerClass = playlist.getOwnerClass();
		ownerTag = playlist.getOwnerTag();
		type = playlist.getType();
		playlistMode = playlist.getPlaylistMode();
		repeatMode = playlist.getRepeatMode();
		currentIndex = playlist.getCurrentIndex();
		items.addAll(playlist.getItems());
	}

	boolean isCancelled()
	{
		return state == JobState.CANCELLED;
	}

	/**
	 * Reads the file of this name from the app's files. Throws FileNotFoundException when there
	 * is none, and an IOException (state ERROR) when it cannot be read or is not a playlist. A
	 * cancel leaves the cache part-read, with state CANCELLED.
	 */
	void load(Context context, String filename) throws IOException
	{
		if (state == JobState.PENDING)
			state = JobState.RUNNING;
		if (isCancelled())
			return;

		InputStream in = context.openFileInput(filename);

		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;

			while ((count = in.read(buffer)) != -1)
			{
				if (isCancelled())
					return;
				bytes.write(buffer, 0, count);
			}

			JSONObject json = new JSONObject(bytes.toString("UTF-8"));

			timestamp = json.getLong("timestamp");
			id = json.getString("id");
			name = json.getString("name");
			folder = json.getString("folder");
			ownerClass = json.getString("ownerClass");
			ownerTag = json.getString("ownerTag");
			type = PlaylistType.valueOf(json.getString("type"));
			playlistMode = PlaylistMode.valueOf(json.getString("playlistMode"));
			repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			currentIndex = json.getInt("currentIndex");

			JSONArray array = json.getJSONArray("items");

			for (int i = 0; i < array.length(); i++)
			{
				if (isCancelled())
					return;
				items.add(readItem(array.getJSONObject(i)));
			}
		}
		catch (JSONException e)
		{
			state = JobState.ERROR;
			throw new IOException("Not a playlist: " + filename, e);
		}
		catch (IllegalArgumentException e)
		{
			state = JobState.ERROR;
			throw new IOException("Not a playlist: " + filename, e);
		}
		catch (IOException e)
		{
			state = JobState.ERROR;
			throw e;
		}
		finally
		{
			in.close();
		}

		if (state == JobState.RUNNING)
			state = JobState.DONE;
	}

	/** Writes the playlist, stamped with the current time, as UTF-8 JSON. */
	void write(DataOutputStream out) throws IOException
	{
		timestamp = System.currentTimeMillis();

		try
		{
			JSONObject json = new JSONObject();

			json.put("timestamp", timestamp);
			json.put("id", id);
			json.put("name", name);
			json.put("folder", folder);
			json.put("ownerClass", ownerClass);
			json.put("ownerTag", ownerTag);
			json.put("type", type.name());
			json.put("playlistMode", playlistMode.name());
			json.put("repeatMode", repeatMode.name());
			json.put("currentIndex", currentIndex);

			JSONArray array = new JSONArray();

			for (AudioItem item : items)
				array.put(writeItem(item));
			json.put("items", array);

			out.write(json.toString().getBytes("UTF-8"));
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
	}

	private static JSONObject writeItem(AudioItem item) throws JSONException
	{
		JSONObject json = new JSONObject();

		json.put("id", item.getId());
		json.put("url", item.getUrl());
		json.put("title", item.getTitle());
		json.put("sourceType", item.getSourceType().name());
		json.put("artist", item.getArtist());
		json.put("album", item.getAlbum());
		json.put("artwork", item.getArtwork());
		json.put("duration", item.getDuration());
		json.put("description", item.getDescription());
		json.put("pubDate", item.getPubDate());

		Enclosure enclosure = item.getEnclosure();

		if (enclosure != null)
		{
			JSONObject e = new JSONObject();

			e.put("url", enclosure.getUrl());
			e.put("mimeType", enclosure.getMimeType());
			e.put("length", enclosure.getLength());
			json.put("enclosure", e);
		}

		return json;
	}

	private static AudioItem readItem(JSONObject json) throws JSONException
	{
		AudioItemBuilder builder = new AudioItemBuilder();

		builder.id = json.getString("id");
		builder.url = json.getString("url");
		builder.title = json.getString("title");
		builder.sourceType = SourceType.valueOf(json.getString("sourceType"));
		builder.artist = json.getString("artist");
		builder.album = json.getString("album");
		builder.artwork = json.getString("artwork");
		builder.duration = json.getInt("duration");
		builder.description = json.getString("description");
		builder.pubDate = json.getString("pubDate");

		JSONObject e = json.optJSONObject("enclosure");

		if (e != null)
			builder.enclosure = new Enclosure(e.getString("url"), e.getString("mimeType"), e.getLong("length"));

		return builder.build();
	}
}
