package com.mivorio.dev86290.app231140;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the podcast list to the cache service: the list's rows take their download status from
 * it, and it loads this podcast's saved cache file.
 */
final class AudioCacheServiceConnection implements ServiceConnection {

    final Podcast3422 podcast;

    AudioCacheServiceConnection(final Podcast3422 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        podcast.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
        podcast.audioCacheBound = true;
        final PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setStatusSource(podcast.audioCache);
        }
        podcast.audioCache.openCacheFile("Podcast3422_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        podcast.audioCacheBound = false;
        podcast.audioCache = null;
    }
}
