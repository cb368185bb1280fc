/*
 * Turns FileDownloader result broadcasts into cache state. Each handled action reads the FROM_URI
 * extra and ignores empty URIs and URIs the service's cacheMap does not already hold. It then sets
 * that entry's CacheState and, for progress, completion and errors, sends the service's own app
 * broadcast. The service creates one such receiver in onCreate and registers it for the four
 * downloader actions, so it shares the service's cacheMap.
 */
package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver
{
	public FileDownloaderReceiver(final AudioCacheService service)
	{
		this.service = service;
	}
	
	final AudioCacheService service;
	
	@Override
	public void onReceive( Context context, Intent intent ) 	
	{
		/* Track the progress of downloads started through FileDownloader */
		final String action = intent.getAction();

		if ( "com.mivorio.dev86290.app231140.FileDownloader.broadcast.DOWNLOADING".equals(action) )
		{
			final String fromURI = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI" );

			if ( fromURI != null && fromURI.length() > 0 )
			{
				// The isInCache check limits updates to downloads started through the service's
				// download method, which sets QUEUED status and a file path for the URI before
				// launching FileDownloader.
				if ( service.cacheMap.isInCache(fromURI) == true )
				{
					final String file = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.TO_PATH" );

					service.cacheMap.setStatus(fromURI, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromURI, file);
				}
			}
		}
		
		if ( "com.mivorio.dev86290.app231140.FileDownloader.broadcast.DOWNLOADED".equals(action) ) 
		{
			final String fromURI = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI" );
			
			if ( fromURI != null && fromURI.length() > 0 )
			{
				if ( service.cacheMap.isInCache(fromURI) == true )
				{
					final String file = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.TO_PATH" );

					// The cached flag is set before the DOWNLOADED status, then the app is told
					// through broadcastDownloaded.
					service.cacheMap.setCached(fromURI, true);
					service.cacheMap.setStatus(fromURI, CacheState.DOWNLOADED);
					
					// AUTOPLAY is echoed from the downloader intent, which download filled from
					// the caller's request, so the playback choice survives the round trip.
					final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app231140.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromURI, file, autoPlay);
				}
			}
		}
		else if ( "com.mivorio.dev86290.app231140.FileDownloader.broadcast.CANCELLED".equals(action) ) 
		{
			final String fromURI = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI" );
			
			if ( fromURI != null && fromURI.length() > 0 )
			{
				if ( service.cacheMap.isInCache(fromURI) == true )
				{
					// A cancelled download only changes its status; no app broadcast is sent here.
					service.cacheMap.setStatus(fromURI, CacheState.CANCELLED);
				}
			}
		}
		else if ( "com.mivorio.dev86290.app231140.FileDownloader.broadcast.ERROR".equals(action) ) 
		{
			final String fromURI = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.FROM_URI" );
			
			if ( fromURI != null && fromURI.length() > 0 )
			{
				if ( service.cacheMap.isInCache(fromURI) == true )
				{
					/* Some sort of file issue */
					service.cacheMap.setStatus(fromURI, CacheState.ERROR);
					
					/* if there is a message from the downloader, then rebroadcast that */
					final String errorMessage = intent.getStringExtra( "com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE" );
					// A non-empty downloader message goes out through broadcastErrorFile;
					// otherwise broadcastError sends the generic error with an empty FILE extra.
					if ( errorMessage != null && errorMessage.length() > 0 )
						service.broadcastErrorFile(errorMessage);
					else
						service.broadcastError();
				}
			}
		}
	}
}
