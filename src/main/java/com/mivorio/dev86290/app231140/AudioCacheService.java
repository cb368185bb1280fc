package com.mivorio.dev86290.app231140;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Android service that owns the audio cache map and drives downloads, and the saving and loading
 * of that map, through other services. It reports results as broadcasts. Every AudioCacheStore
 * call goes to cacheMap, which is null after onDestroy. The getters then return NONE, false, -1,
 * an empty string or an empty item, and the setters do nothing.
 */
public class AudioCacheService extends Service implements AudioCacheStore {

	/** Listener registered through setListener */
	CacheListener listener;
			
	/** The map that holds the cached items */
	AudioCacheStore cacheMap = new AudioCacheMap();
			
	@Override
	public final CacheState getStatus(final String fromURI) 
	{
		if ( cacheMap != null )
			return cacheMap.getStatus(fromURI);

		/* This shouldn't happen */
		return CacheState.NONE;
	}

	@Override
	public final boolean isInCache(final String fromURI) 
	{
		if ( cacheMap != null )
			return cacheMap.isInCache(fromURI);

		return false;
	}

	@Override
	public final boolean isDownloaded(final String fromURI) 
	{
		if ( cacheMap != null )
			return cacheMap.isDownloaded(fromURI);

		return false;
	}

	@Override
	public final int getProgress(final String fromURI)
	{
		if ( cacheMap != null )
			return cacheMap.getProgress(fromURI);

		return -1;
	}
	
	@Override
	public final String getFilePath( final String fromURI ) 
	{
		if ( cacheMap != null )
			return cacheMap.getFilePath(fromURI);

		/* This shouldn't happen */
		return "";
	}

	@Override
	public final String getTitle( final String fromURI ) 
	{
		if ( cacheMap != null )
			return cacheMap.getTitle(fromURI);

		/* This shouldn't happen */
		return "";
	}
	
	@Override
	public final String createFilePath(final String fromURI)
	{
		if ( cacheMap != null )
			return cacheMap.createFilePath(fromURI);

		return "";
	}
	
	@Override
	public final CacheItem getItem(final String fromURI)
	{
		if ( cacheMap != null )
			return cacheMap.getItem(fromURI);

		return CacheItem.emptyItem();
	}

	@Override
	public final String getCacheDirectory()
	{
		if ( cacheMap != null )
			return cacheMap.getCacheDirectory();

		return "";
	}
	
	@Override
	public final void setListener(CacheListener listener) 
	{
		this.listener = listener;
	}
	
	@Override
	public final void setProgress(final String fromURI, final int progress)
	{
		if ( cacheMap != null )
			cacheMap.setProgress(fromURI, progress);
	}
	
	@Override
	public final void setProgressStatus(final String fromURI, final int progress, final CacheState status)
	{
		if ( cacheMap != null )
			cacheMap.setProgressStatus(fromURI, progress, status);
	}

	@Override
	public final void setStatus(final String fromURI, final CacheState status)
	{
		if ( cacheMap != null )
			cacheMap.setStatus(fromURI, status);
	}
	
	@Override
	public final void setFilePath( final String fromURI, final String filePath )
	{
		if ( cacheMap != null )
			cacheMap.setFilePath(fromURI, filePath);
	}
	
	@Override
	public final void setCached( final String fromURI, final boolean isCached )
	{
		if ( cacheMap != null )
			cacheMap.setCached(fromURI, isCached);
	}
	
	/**
	 * These fields track one save and one load in flight. loadedFile is the cache file last
	 * loaded, and pendingFile is the one to load once the current save ends. The receivers compare
	 * incoming file names against these fields, so stale results are ignored.
	 */
	boolean saving, loading;
	String loadingFile, savingFile, loadedFile = "", pendingFile = "";
	
	@Override
	public void onCreate() 
	{
		IntentFilter intentFilter;

		ConnectivityUtil.init(this);

		/* Replace a missing or shared static map with a fresh one */
		if ( cacheMap == null || cacheMap == AudioCacheMap.sharedInstance )
			cacheMap = new AudioCacheMap();
		
		// The listener is attached after any replacement, so it sits on the map actually in use.
		cacheMap.setListener( new ServiceCacheListener(this) );								

		/* Set up a listener to track file downloads using FileDownloader */
		if ( downloaderReceiver == null )
		{
			// Each receiver is registered only once. onDestroy unregisters it and nulls the field,
			// so a later onCreate registers it again.
			intentFilter = new IntentFilter( "com.mivorio.dev86290.app231140.FileDownloader.broadcast.DOWNLOADED" );
			intentFilter.addAction( "com.mivorio.dev86290.app231140.FileDownloader.broadcast.DOWNLOADING" );
			intentFilter.addAction( "com.mivorio.dev86290.app231140.FileDownloader.broadcast.CANCELLED" );
			intentFilter.addAction( "com.mivorio.dev86290.app231140.FileDownloader.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			downloaderReceiver = new FileDownloaderReceiver(this);
			if ( downloaderReceiver != null )
				registerAppReceiver( downloaderReceiver, intentFilter );
		}

		/* Set up a listener to track file saves using AudioCacheSaver */
		if ( saverReceiver == null )
		{
			intentFilter = new IntentFilter( "com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.SAVED" );
			intentFilter.addAction( "com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.CANCELLED" );
			intentFilter.addAction( "com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			saverReceiver = new AudioCacheSaverReceiver(this);
			if ( saverReceiver != null )
			{
				registerAppReceiver( saverReceiver, intentFilter );
				// Reset so that a stale savingFile cannot make startSave skip the next save of the
				// same name; the load fields below are reset for the same reason.
				saving = false;
				savingFile = "";
			}
		}
		
		/* Set up a listener to track file loads using AudioCacheLoader */
		if ( loaderReceiver == null )
		{
			intentFilter = new IntentFilter( "com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.LOADED" );
			intentFilter.addAction( "com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.CANCELLED" );
			intentFilter.addAction( "com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if ( loaderReceiver != null )
			{
				registerAppReceiver( loaderReceiver, intentFilter );
				loading = false;
				loadingFile = "";
			}
		}
	}

	/** Registers a receiver for broadcasts sent from within this application */
	private void registerAppReceiver( final BroadcastReceiver receiver, final IntentFilter filter )
	{
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from reaching these
		// receivers. Older releases only have the two-argument form.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
			registerReceiver( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
		else
			registerReceiver( receiver, filter );
	}

	@Override
	public void onDestroy() 
	{
		if ( downloaderReceiver != null ) 
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if ( saverReceiver != null ) 
		{
			unregisterReceiver(saverReceiver);	
			saverReceiver = null;
			// Clearing savingFile lets the final startSave below run even if that same file was
			// already being saved. Its result is not received, because the receiver is gone.
			saving = false;
			savingFile = "";
		}
		
		if ( loaderReceiver != null ) 
		{
			unregisterReceiver(loaderReceiver);	
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		/* Save the cache before we tear down the service */
		startSave(loadedFile);
		
		// Drop the listener set in onCreate or by the loader receiver before the map is released.
		if ( cacheMap != null ) 
			cacheMap.setListener(null);

		cacheMap = null;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) 
	{
		String action = intent.getAction();

		// START and SET_ITEM only start the service and change nothing.
		if ( action.equals( "com.mivorio.dev86290.app231140.AudioCache.action.START" ) == true )
		{		
		}
		else if ( action.equals( "com.mivorio.dev86290.app231140.AudioCache.action.SAVE_CACHE" ) )
		{
			// A missing or empty FILENAME falls back to the same default for SAVE_CACHE and
			// LOAD_CACHE, so a saved cache can be loaded back.
			String filename = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.FILENAME" );
			if ( filename == null || filename.length() == 0 ) 
				filename = "com.mivorio.dev86290.app231140_cache.dat";
			startSave( filename );
		}
		else if ( action.equals( "com.mivorio.dev86290.app231140.AudioCache.action.LOAD_CACHE" ) )
		{
			String filename = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.FILENAME" );
			if ( filename == null || filename.length() == 0 ) 
				filename = "com.mivorio.dev86290.app231140_cache.dat";
			startLoad( filename );
		}
		else if ( action.equals( "com.mivorio.dev86290.app231140.AudioCache.action.SET_ITEM" ) )
		{
		}
		else if ( action.equals( "com.mivorio.dev86290.app231140.AudioCache.action.DOWNLOAD" ) )
		{
			/* See if they requested to download a file */
			download( intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI"), 
					  intent.getBooleanExtra("com.mivorio.dev86290.app231140.extra.OVERWRITE", false), 
					  intent.getBooleanExtra("com.mivorio.dev86290.app231140.extra.AUTOPLAY", false) );
		}
		else if ( action.equals( "com.mivorio.dev86290.app231140.AudioCache.action.DELETE" ) )
		{
			/* See if they requested to delete a file */
			deleteCachedFile( intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI") );
		}

		/* Request that the service not be recreated after being destroyed */
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind( Intent intent ) 
	{
		/* 
		 * Called each time a client stops using an interface returned
		 * from onBind - return true to cause onRebind to be called
		 */
		return true;
	}

	/**
	 * Each bind gets its own binder wrapping this service.
	 */
	@Override
	public IBinder onBind( Intent intent ) 
	{
		/* Return a new binder to the caller */
		return new ServiceBinder(this);
	}

	/**
	 * Starts a download of fromURI into the cache. It returns true when the file is already
	 * cached, in which case ALREADY_IN_CACHE is broadcast, or when FileDownloader was started. It
	 * returns false when there is no map, no URI or no network. With reloadFile true, the cached
	 * copy is ignored and fetched again.
	 */
	public final boolean download( final String fromURI, final boolean reloadFile, final boolean autoPlay)
	{
		if (cacheMap == null) return false;
		if ( fromURI == null || fromURI.length() == 0 ) return false;
		
		/* If we have the file that they asked for return the file as cached */
		if ( reloadFile == false )
		{
			/* If this is in the Map and was downloaded */
			if ( isDownloaded(fromURI) == true ) 
			{
				/* Check to see if we can read the file */
				final String file = cacheMap.getFilePath(fromURI);
				final File readFile = new File(file);
				// A downloaded entry whose file has gone from disk falls through to a fresh
				// download.
				if ( readFile.exists() == true ) 
				{
					cacheMap.setStatus(fromURI, CacheState.READY);
					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI", fromURI );
					intent.putExtra( "com.mivorio.dev86290.app231140.extra.TO_PATH", file );
					intent.putExtra( "com.mivorio.dev86290.app231140.extra.AUTOPLAY", autoPlay );
					this.sendBroadcast(intent);
					return true;
				}
			}
		}
		
		/* At this point we'll start downloading the file */
		/* If the network isn't available then inform the caller and get out of here */
		if ( ConnectivityUtil.isNetworkAvailable() == true ) 
		{
			/* Start with a queue status and start a download service that
			 * will do the work in a background thread 
			 */
			cacheMap.setStatus(fromURI, CacheState.QUEUED);
			
			/* Make sure the cache directory exists, first */
			final File makeDir = new File(cacheMap.getCacheDirectory());
			// mkdirs is harmless if the directory already exists, and its result is ignored.
			makeDir.mkdirs();
			
			/* Create a file path */
			final String savePath = cacheMap.createFilePath(fromURI);

			// The path is stored before the downloader starts, so getFilePath returns the
			// destination while the download runs.
			cacheMap.setFilePath(fromURI, savePath);

			/* Launch a service to download the file in the background */
			final Intent downloader = new Intent( this, FileDownloader.class );
			downloader.putExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI", fromURI );
			downloader.putExtra( "com.mivorio.dev86290.app231140.extra.TO_PATH", cacheMap.getFilePath(fromURI) );
			downloader.putExtra( "com.mivorio.dev86290.app231140.extra.ACCEPT_HEADER", "audio/*" );
			downloader.putExtra( "com.mivorio.dev86290.app231140.extra.AUTOPLAY", autoPlay );
			// The downloader always gets OVERWRITE false, whatever reloadFile was.
			downloader.putExtra( "com.mivorio.dev86290.app231140.extra.OVERWRITE", false );
			
			/* Set the MIME types that we won't accept */
			final List<String> rejectTypes = new ArrayList<String>();
			// A text/html response is refused rather than saved as audio.
			rejectTypes.add("text/html");
			downloader.putStringArrayListExtra( "com.mivorio.dev86290.app231140.extra.UNACCEPTABLE_MIME_TYPES", (ArrayList<String>) rejectTypes );
			
			/* Start the downloader service */
			startService(downloader);		
			return true;

		}
		else
		{
			/* No download if the network is not available, let caller know */
			return false;
		}
	}

	/**
	 * Sends a cancel to FileDownloader only for a DOWNLOADING entry; QUEUED and every other state
	 * are left unchanged. The status later becomes CANCELLED through FileDownloaderReceiver.
	 */
	public final void cancelDownload(final String fromURI)
	{
		if (cacheMap == null || fromURI == null || fromURI.length() == 0) return;
		
		/* Only an active download can be cancelled */
		final CacheState status = cacheMap.getStatus(fromURI);
		if ( status == CacheState.QUEUED )
		{
			/* Queued downloads are left alone */
		}
		else if ( status == CacheState.DOWNLOADING )
		{
			final Intent intent = new Intent( "com.mivorio.dev86290.app231140.FileDownloader.action.CANCEL" );
			intent.putExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI", fromURI );
			this.startService( intent );
		}
	}
	
	/**
	 * Deletes the cached file of fromURI on a background task. It returns false with no map, no
	 * URI, no network, or an entry not downloaded. Otherwise it returns true, even when the stored
	 * path is empty and nothing is done.
	 */
	public final boolean deleteCachedFile(final String fromURI)
	{
		if (cacheMap == null || fromURI == null || fromURI.length() == 0) return false;
		if (ConnectivityUtil.isNetworkAvailable() == false) return false;
		
		/* If this file is in the library and its been downloaded */
		if (cacheMap.isDownloaded(fromURI) == true) 
		{
			/* Get the path of the cached file */
			final String fileName = cacheMap.getFilePath(fromURI);
			if (fileName != null && fileName.length() > 0) 
			{
				/* Make sure the file exists before trying to delete it
				 * and don't be much concerned anyway if it doesn't 
				 */
				final File file = new File(fileName);
				if (file.exists())
				{
					// For a file that exists, updating the map is left to CacheDeleteCallback,
					// which gets both the URI and the path.
					final AsyncFileTask deleteTask = new AsyncFileTask(new CacheDeleteCallback(this, fromURI, fileName));
					deleteTask.execute(fileName);
				}
				else
				{
					/* The file is already gone, just mark it as not cached */
					cacheMap.setCached(fromURI, false);
					cacheMap.setStatus(fromURI, CacheState.READY);
				}
			}
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Makes fileName the cache file in use: it is passed to startLoad and compared with
	 * loadedFile. Switching to another file saves the current cache first. The saver receiver
	 * starts the load once that save succeeds, is cancelled or fails. Asking for the file already
	 * loaded clears any pending switch.
	 */
	public final void openCacheFile( final String fileName )
	{
		if ( fileName != null && fileName.length() > 0 )
		{
			/* No cache file loaded yet, so load the requested one */
			if ( loadedFile == null || loadedFile.length() == 0 )
			{
				startLoad(fileName);
			}
			else
			{
				/* 
				 * A different cache file is requested: remember it and save
				 * the current cache first, the load follows once the save ends
				 */
				if ( fileName.equals(loadedFile) == false )
				{
					pendingFile = fileName;
					/* Save any changes made since the last load */
					startSave(loadedFile);
				}
				else
					pendingFile = "";
			}
		}	
	}
	
	/**
	 * Starts AudioCacheSaver unless a save of the same name is already tracked. The cast requires
	 * cacheMap to be an AudioCacheMap, or a ClassCastException is thrown.
	 */
	final void startSave( final String filename )
	{
		if ( filename != null && filename.length() > 0 ) 
		{
			if ( cacheMap != null ) 
			{
				if ( filename.equals(savingFile) == false )
				{
					Intent intent = new Intent( this, AudioCacheSaver.class );
					intent.putExtra( "com.mivorio.dev86290.app231140.extra.AUDIO_CACHE", (AudioCacheMap) cacheMap );
					intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILENAME", filename );
					saving = true;
					savingFile = filename;
					startService(intent);
				}
			}
		}
	}
	
	/**
	 * Starts AudioCacheLoader unless the same file is already loading, in which case the request
	 * is dropped. A pending load of that same file is cleared, since this call serves it.
	 */
	final void startLoad( final String filename )
	{
		if ( filename != null && filename.length() > 0 ) 
		{
			if ( cacheMap != null ) 
			{
				if ( filename.equals(loadingFile) == false )
				{
					Intent intent = new Intent( this, AudioCacheLoader.class );
					intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILENAME", filename );
					loading = true;
					loadingFile = filename;
					startService(intent);
					if ( filename.equals(pendingFile) ) 
						pendingFile = "";
				}
			}
		}
	}
	
	/**
	 * A broadcast receiver to pick up the downloaded status if 
	 * the FileDownloader service started to download a file
	 */	
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * Rebroadcasts a finished download as AudioCache DOWNLOADED, with the autoplay flag from the
	 * original request.
	 */
	final void broadcastDownloaded( final String fromURI, final String toPath, final boolean autoPlay )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI", fromURI );
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.TO_PATH", toPath );
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.AUTOPLAY", autoPlay );
		this.sendBroadcast(intent);
	}
	
	final void broadcastSaved( final String fileName )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILENAME", fileName );
		this.sendBroadcast(intent);			
	}
	
	final void broadcastLoaded( final String fileName )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILENAME", fileName );
		this.sendBroadcast(intent);			
	}
	
	/**
	 * The FILE extra is always present and is empty here, so receivers get an empty string rather
	 * than null.
	 */
	final void broadcastError()
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILE", "" );
		this.sendBroadcast(intent);			
	}
	
	final void broadcastErrorFile( final String fileName )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILE", fileName );
		this.sendBroadcast(intent);			
	}
	
	final void broadcastErrorMessage( final String fileName, final String error )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE", error );
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILE", fileName );
		this.sendBroadcast(intent);			
	}
	
	final void broadcastCancelled( final String fileName )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILENAME", fileName );
		this.sendBroadcast(intent);			
	}
	
	final void broadcastStatusChange( final String fileName, final CacheState newState )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The state is sent as its enum name and can be turned back with CacheState.valueOf.
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.STATUS", newState.name() );
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FILE", fileName );
		this.sendBroadcast(intent);					
	}
	
	final void broadcastDownloading( final String fromURI, final String toPath )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI", fromURI );
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.TO_PATH", toPath );
		this.sendBroadcast(intent);					
	}
	
	final void broadcastDeleted( final String fromURI, final String toPath )
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app231140.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI", fromURI );
		intent.putExtra( "com.mivorio.dev86290.app231140.extra.TO_PATH", toPath );
		this.sendBroadcast(intent);					
	}
	
	private final Handler handler = new Handler();
}
