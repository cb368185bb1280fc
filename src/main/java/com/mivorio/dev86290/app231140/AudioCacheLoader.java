package com.mivorio.dev86290.app231140;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the app's file named by FILENAME, on the
 * IntentService worker thread, and broadcasts LOADED with FILENAME and the map in AUDIO_CACHE, or
 * CANCELLED or ERROR with FILENAME. A missing or unreadable file is an ERROR.
 */
public class AudioCacheLoader extends IntentService
{
	public static final String BROADCAST_LOADED = "com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.ERROR";
	public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev86290.app231140.extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app231140.extra.FILENAME";

	private volatile boolean cancelled = false;

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy()
	{
		// A load still running when the service goes is reported as cancelled.
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;

		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap cache = null;

		if (filename != null && filename.length() > 0)
		{
			final Parcel parcel = Parcel.obtain();
			try
			{
				final byte[] bytes = readFile(filename);
				parcel.unmarshall(bytes, 0, bytes.length);
				parcel.setDataPosition(0);
				cache = parcel.readParcelable(AudioCacheMap.class.getClassLoader());
			}
			catch (IOException e)
			{
				// A missing file (FileNotFoundException) ends here too.
				e.printStackTrace();
			}
			catch (RuntimeException e)
			{
				// A file that does not hold a cache map fails to unparcel.
				e.printStackTrace();
			}
			finally
			{
				parcel.recycle();
			}
		}

		Intent broadcast = new Intent();
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);

		if (cancelled)
			broadcast.setAction(BROADCAST_CANCELLED);
		else if (cache == null)
			broadcast.setAction(BROADCAST_ERROR);
		else
		{
			broadcast.setAction(BROADCAST_LOADED);
			broadcast.putExtra(EXTRA_AUDIO_CACHE, cache);
		}

		sendBroadcast(broadcast);
	}

	private byte[] readFile(String filename) throws IOException
	{
		final InputStream in = openFileInput(filename);
		try
		{
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				bytes.write(buffer, 0, count);
			return bytes.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
