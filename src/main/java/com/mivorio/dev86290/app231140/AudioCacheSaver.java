package com.mivorio.dev86290.app231140;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AudioCacheMap given in AUDIO_CACHE to the app's file named by FILENAME, on the
 * IntentService worker thread, and broadcasts SAVED, CANCELLED or ERROR with that FILENAME.
 * AudioCacheLoader reads the file back.
 */
public class AudioCacheSaver extends IntentService
{
	public static final String BROADCAST_SAVED = "com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.ERROR";
	public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev86290.app231140.extra.AUDIO_CACHE";
	public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app231140.extra.FILENAME";

	private volatile boolean cancelled = false;

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	@Override
	public void onDestroy()
	{
		// A save not yet written when the service goes is reported as cancelled.
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
			return;

		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		final AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);

		if (filename == null || filename.length() == 0 || cache == null)
		{
			broadcast(BROADCAST_ERROR, filename);
			return;
		}

		if (cancelled)
		{
			broadcast(BROADCAST_CANCELLED, filename);
			return;
		}

		final Parcel parcel = Parcel.obtain();
		try
		{
			parcel.writeParcelable(cache, 0);
			final byte[] bytes = parcel.marshall();

			// With MODE_PRIVATE, any existing file of this name is replaced.
			final OutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try
			{
				out.write(bytes);
			}
			finally
			{
				out.close();
			}
			broadcast(BROADCAST_SAVED, filename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			broadcast(BROADCAST_ERROR, filename);
		}
		finally
		{
			parcel.recycle();
		}
	}

	private void broadcast(String action, String filename)
	{
		Intent broadcast = new Intent();

		broadcast.setAction(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);

		sendBroadcast(broadcast);
	}
}
