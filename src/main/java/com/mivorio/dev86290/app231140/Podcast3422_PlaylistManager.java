/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome with a broadcast. onHandleIntent picks the job by intent action. setStatus records every
 * step both in a volatile field and in shared preferences, so the static isLoading, isSaving and
 * isExpanding helpers can read it from any context. Cancel intents are caught in onStartCommand,
 * which runs on the main thread before queuing, so it can flag the job that is running. An expand
 * can chain into a save when a filename and the save flag are supplied.
 */
package com.mivorio.dev86290.app231140;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3422_PlaylistManager extends IntentService
{
	/**
	 * Status is persisted under this file and key as a CacheError constant name, because
	 * readStatus parses it back with CacheError.valueOf.
	 */
	public static final String PREFERENCES_NAME = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager";
	public static final String PREFERENCES_KEY_STATUS = "STATUS";

	public static final String ACTION_LOAD = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.action.CANCEL";
	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_STATUS = "com.mivorio.dev86290.app231140.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app231140.PlaylistManager.extra.FILENAME";
	/**
	 * When absent, a load uses one day; a value of zero or less turns the age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev86290.app231140.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev86290.app231140.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev86290.app231140.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * These four extras are string-array resource ids passed to the expander as parallel arrays;
	 * each defaults to 0 when absent.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev86290.app231140.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev86290.app231140.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev86290.app231140.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev86290.app231140.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev86290.app231140.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Volatile fields
	private volatile CacheError status = CacheError.UNKNOWN;
	/**
	 * These fields are written by the worker thread and read or changed on the main thread by
	 * onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistCache cache = null;
	private volatile boolean cancelled = false;
	private volatile PlaylistExpander expander = null;

	public Podcast3422_PlaylistManager()
	{
		super("Podcast3422_PlaylistManager");
	}

	/**
	 * Returns a playlist only when the cache loaded without error or cancellation and is fresh
	 * enough; otherwise returns null with status set to the reason. A cancelled load sets no
	 * status here.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMsec)
	{
		Playlist playlist = null;
		boolean done = false;

		cache = new PlaylistCache();

		if (cache != null)
		{
			try
			{
				// The time is taken before loading, so the time spent reading the file does not
				// add to the cache's age.
				long now = System.currentTimeMillis();

				cache.load(this, filename);

				// A load that ended in error sets ERROR_LOADING. If it was cancelled, no status is
				// set here and the caller decides what to broadcast.
				done = cache.isCancelled() || cache.state == JobState.ERROR;
				if (cache.state == JobState.ERROR)
					setStatus(CacheError.ERROR_LOADING);

				if (!done)
				{
					long age = now - cache.timestamp;
					// With a max age of 86,400,000 and a timestamp 90,000,000 ms old, age exceeds
					// the limit, so the result is stale; a negative age, meaning a timestamp in
					// the future, is also treated as stale.
					done = maxAgeMsec > 0 && (age < 0 || age > maxAgeMsec);

					if (done)
						setStatus(CacheError.STALE);
					else
					{
						playlist = new Playlist(cache, this);
						setStatus(CacheError.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(CacheError.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(CacheError.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Writes the playlist to a private app file through a fresh PlaylistCache and broadcasts
	 * PLAYLIST_SAVED. Bad arguments or any write, flush or close failure ends in ERROR_SAVING plus
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(CacheError.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(CacheError.SAVING);
		cache = new PlaylistCache(playlist);

		try
		{
			if (cache != null)
			{
				// The cache state tracks the job. It moves to DONE only after write returns and to
				// ERROR on a write failure.
				cache.state = JobState.RUNNING;

				DataOutputStream dos = null;

				try
				{
					dos = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
					cache.write(dos);

					cache.state = JobState.DONE;
				}
				catch (IOException e)
				{
					cache.state = JobState.ERROR;

					throw e;
				}
				finally
				{
					if (dos != null)
					{
						try
						{
							// A flush or close failure is also rethrown to the outer catch, so a
							// save that did not fully reach the file is reported as an error. The
							// stream is closed even when the flush fails.
							try
							{
								dos.flush();
							}
							finally
							{
								dos.close();
							}
						}
						catch (IOException e)
						{
							throw e;
						}
					}
				}

				// This point is reached only when writing, flushing and closing all succeeded,
				// because any IOException jumps to the outer catch first.
				setStatus(CacheError.SAVED);

				Intent broadcast = new Intent();

				broadcast.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, filename);

				sendBroadcast(broadcast);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(CacheError.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after this returns sees the new
	 * value.
	 */
	private void setStatus(CacheError st)
	{
		status = st;

		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null)
			{
				editor.putString(PREFERENCES_KEY_STATUS, st.name());
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the current status, so callers set the failure status before calling
	 * this. Filename and playlist id are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();

		broadcast.setAction(ACTION_BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);

		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		sendBroadcast(broadcast);
	}

	/**
	 * Status values come from the shared preferences, so these checks work from any context
	 * without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == CacheError.EXPANDING;
	}

	/**
	 * EXPANDING counts as both loading and saving, since an expand can end in a save.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		CacheError st = readStatus(context);
		return st == CacheError.LOADING || st == CacheError.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context)
	{
		CacheError st = readStatus(context);
		return st == CacheError.SAVING || st == CacheError.EXPANDING;
	}

	/**
	 * Falls back to UNKNOWN when nothing has been stored yet.
	 */
	private static CacheError readStatus(ContextWrapper context)
	{
		CacheError st = CacheError.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		if (settings != null && settings.contains(PREFERENCES_KEY_STATUS))
			st = CacheError.valueOf(settings.getString(PREFERENCES_KEY_STATUS, CacheError.UNKNOWN.name()));

		return st;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A pending or running cache job is marked cancelled, except while a save is in progress,
		// whose state is left unchanged.
		if (status != CacheError.SAVING && cache != null && (cache.state == JobState.PENDING || cache.state == JobState.RUNNING))
			cache.state = JobState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(CacheError.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default max age is AlarmManager.INTERVAL_DAY, one day in milliseconds.
				long maxAgeMsec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				Playlist playlist = null;

				if (filename == null || "".equals(filename))
				{
					setStatus(CacheError.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAgeMsec);

					// Cancellation is checked before the result, so a playlist that did load is
					// dropped if any cancel flag is set.
					if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(CacheError.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null)
					{
						// Carries the status loadPlaylist set, such as NOT_FOUND, STALE or
						// ERROR_LOADING, so receivers can tell why nothing loaded.
						Intent broadcast = new Intent();

						broadcast.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);

						sendBroadcast(broadcast);
					}
					else if (playlist != null)
					{
						Intent broadcast = new Intent();

						broadcast.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_PLAYLIST, playlist);
						broadcast.putExtra(EXTRA_FILENAME, filename);

						sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(CacheError.EXPANDING);

				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

				if (playlist == null)
				{
					// An expansion needs a playlist to expand.
					setStatus(CacheError.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					// The id is kept here because playlist may be replaced or set to null below,
					// and the error broadcasts still need it.
					String playlistId = playlist.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a filename other than the empty string; a null
					// filename still passes here, and savePlaylist then reports ERROR_SAVING.
					boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled)
					{
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());

							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(typesResId);

								// The expander starts from the incoming playlist's items,
								// position, mode and options, adds tracks from the four arrays,
								// and its build result replaces playlist.
								playlist = expander
										.withItems(playlist.getItems()).withPosition(playlist.getPosition()).withMode(playlist.getMode()).withOptions(playlist.getOptions())
										.withTracks(files, titles, descriptions, types)
										.build();
							}
							else
								playlist = null;
						}
						else
							playlist = null;
					}

					// A cancel that reached the expander wins over any result it built.
					if (expander != null && expander.isCancelled())
					{
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(CacheError.EXPANDED);

						if (playlist != null)
						{
							Intent broadcast = new Intent();

							broadcast.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_PLAYLIST, playlist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

							sendBroadcast(broadcast);
						}

						// The save runs after the EXPANDED broadcast, so receivers get the
						// expanded playlist even if the save then fails.
						if (savePlaylist)
							savePlaylist(playlist, filename);
					}
					else
					{
						setStatus(CacheError.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Status is set here and again inside savePlaylist; if arguments are missing it
				// turns straight into ERROR_SAVING.
				setStatus(CacheError.SAVING);

				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread for each start request, so a cancel takes effect while a job is
	 * still running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				// The flag is checked by the load and expand branches; the cache and expander are
				// told directly so a job in progress can notice.
				cancelled = true;

				if (cache != null)
					cache.state = JobState.CANCELLED;

				if (expander != null)
					expander.cancel();

				// Stopping leads to onDestroy, which cancels any expander still pending or
				// running.
				stopSelf();
			}
		}

		// The cancel intent is still passed on and queued, and it reaches onHandleIntent, where
		// its branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
