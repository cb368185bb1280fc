/*
 * Handles binding an episode screen to the audio cache service. On connect it stores the service,
 * opens the cache file, and seeds the cache status and saved progress of the selected track; on
 * disconnect it clears both fields.
 */
package com.mivorio.dev86290.app231140;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast3422_Episode episode;
    
    CacheServiceConnection(final Podcast3422_Episode episode) {
        this.episode = episode;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        episode.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // The bound flag is set even if getService returned null, while audioCacheService then
        // stays null.
        episode.audioCacheBound = true;
        if (episode.audioCacheService != null) {
            episode.audioCacheService.openCacheFile("Podcast3422_cache.dat");
            if (episode.playlist != null) {
                final AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateCacheStatus(item.getUrl());
                    if (episode.audioService != null) {
                        boolean isCurrentTrack;
                        // The track counts as current only when the audio service holds this same
                        // playlist and is at the same index.
                        if (episode.playlist.isSameAs(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex) {
                            isCurrentTrack = true;
                        }
                        else {
                            isCurrentTrack = false;
                        }
                        // Saved progress is loaded from the cache only when the audio service is
                        // on another track or, below, when no audio service is bound.
                        if (!isCurrentTrack) {
                            episode.updateProgressFromCache(item.getUrl());
                        }
                    }
                    else {
                        episode.updateProgressFromCache(item.getUrl());
                    }
                }
                episode.updateDownloadMenuItems();
            }
        }
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
        episode.audioCacheBound = false;
        episode.audioCacheService = null;
    }
}
