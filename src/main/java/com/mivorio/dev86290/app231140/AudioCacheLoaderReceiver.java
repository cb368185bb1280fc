package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from AudioCacheLoader. A broadcast for any file other than service.loadingFile
 * is ignored, so a late result from an earlier load cannot replace the map.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
	public AudioCacheLoaderReceiver(final AudioCacheService service) {
		this.service = service;
	}

	final AudioCacheService service;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.mivorio.dev86290.app231140.extra.FILENAME");

			/* 
			 * If we are loading that file now then replace cacheMap with the one provided
			 * and clear the pending file if it is the one just loaded
			 */
			if (fileName != null && fileName.equals(service.loadingFile)) {
				// loadedFile is set first, so a later openCacheFile or onDestroy saves back to this
				// file.
				service.loadedFile = fileName;
				// The loaded map replaces the current one wholesale, and changes made since the
				// last save are lost.
				service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app231140.extra.AUDIO_CACHE");
				
				if ( fileName.equals(service.pendingFile) )
					service.pendingFile = "";
				
				// The old map's listener does not carry over to the new object, so one is attached
				// here.
				service.cacheMap.setListener( new CacheLoaderListener(this) );
				service.broadcastLoaded(fileName);
				// Loading state is cleared only after LOADED has been broadcast.
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.mivorio.dev86290.app231140.extra.FILENAME");

			/* If we are loading that file now */
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("com.mivorio.dev86290.app231140.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.mivorio.dev86290.app231140.extra.FILENAME");

			/* If we were loading that file we'll tell everyone about the error */
			if (fileName != null && fileName.equals(service.loadingFile)) {
				service.broadcastError();
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
