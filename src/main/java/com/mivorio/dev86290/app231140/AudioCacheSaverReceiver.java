package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles results from AudioCacheSaver. Only a result for service.savingFile counts. Whether the
 * save succeeded, was cancelled or failed, a pending file from openCacheFile is then loaded, so a
 * switch is not left waiting.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver 
{
	public AudioCacheSaverReceiver(final AudioCacheService service) 
	{
		this.service = service;
	}

	final AudioCacheService service;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();

		if ("com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.mivorio.dev86290.app231140.extra.FILENAME");

			/* If we are saving that file now */
			if (fileName != null && fileName.equals(service.savingFile)) {

				service.broadcastSaved(fileName);
				service.saving = false;
				// savingFile is cleared before startLoad runs, so the state is settled before a
				// new load begins.
				service.savingFile = "";

				/* 
				 * If we are pending a load after saving cache then we'll load the cache
				 * by the filename that was provided
				 */
				if ( service.pendingFile != null && service.pendingFile.length() > 0 ) 
				{
					service.startLoad(service.pendingFile);
					// Cleared here as well, because startLoad leaves pendingFile set when that
					// file is already loading.
					service.pendingFile = "";
				}
			}
		} else if ("com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.mivorio.dev86290.app231140.extra.FILENAME");

			/* If we are saving that file now */
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFile = "";
				
				/* If we are pending a load after saving cache then we'll load the file */
				if ( service.pendingFile != null && service.pendingFile.length() > 0 ) 
				{
					service.startLoad(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("com.mivorio.dev86290.app231140.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String fileName = intent
					.getStringExtra("com.mivorio.dev86290.app231140.extra.FILENAME");

			/* If we were saving that file we'll tell everyone about the error */
			if (fileName != null && fileName.equals(service.savingFile)) {
				service.broadcastError();
				service.saving = false;
				service.savingFile = "";
				
				/* If we are pending a load after saving cache then we'll load the file */
				if ( service.pendingFile != null && service.pendingFile.length() > 0 ) 
				{
					service.startLoad(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}
	}
}
