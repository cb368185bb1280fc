/*
 * Updates the podcast screen on audio cache service broadcasts: it redraws the list on status
 * changes, starts playback of a freshly cached track when the download asked for autoplay, toasts
 * when a cached file of this playlist is deleted, and starts a CacheStatusTask once this screen's
 * saved statuses are loaded. It reads and writes the activity's package-visible fields directly
 * and is registered only between the activity's onStart and onStop.
 */
package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Class defining broadcast receiver that responds to AudioCacheService notifications
 */
public class Podcast3422_AudioCacheServiceReceiver extends BroadcastReceiver {
    private final Podcast3422 podcast;

    public Podcast3422_AudioCacheServiceReceiver(Podcast3422 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();

        if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
            // Download status changed, so the download status in the UI should be refreshed
            final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.DOWNLOADED".equals(intentAction) ||
                "com.mivorio.dev86290.app231140.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
            // The file was downloaded or is already cached
            final String uriString = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0) {
                // indexOf gives -1 for a URI outside this playlist, and the index stays -1 with no
                // playlist loaded; the broadcast is then ignored.
                int cacheIndex = -1;
                if (podcast.playlist != null) {
                    cacheIndex = podcast.playlist.indexOf(uriString);
                }
                if (cacheIndex != -1) {
                    boolean autoplay = intent.getBooleanExtra(
                            "com.mivorio.dev86290.app231140.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // make sure that the playlist is attached to the audio service
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.preparePlaylist();
                            podcast.audioService.setAutoStart(true);
                        }

                        // autoplay the downloaded track
                        Intent playIntent = new Intent("com.mivorio.dev86290.app231140.audio.action.PLAY");
                        playIntent.
                                putExtra("com.mivorio.dev86290.app231140.extra.TRACK_INDEX", cacheIndex);
                        playIntent.putExtra("com.mivorio.dev86290.app231140.extra.PLAYER_TYPE", 2);
                        podcast.startService(playIntent);
                        // startAudioService binds only when this screen has neither a live nor a
                        // pending binding.
                        podcast.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.DELETED".equals(intentAction)) {
            // Tell the user that a file from this playlist was deleted
            final String uriString = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FROM_URI");
            if (uriString != null && uriString.length() > 0) {
                int playlistIndex = -1;
                if (podcast.playlist != null) {
                    playlistIndex = podcast.playlist.indexOf(uriString);
                }
                // Deletions of files from other playlists produce no toast.
                if (playlistIndex != -1) {
                   Toast.makeText(podcast,
                           context.getString(R.string.downloaded_file_deleted),
                           Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.LOADED".equals(intentAction)) {
            // Loaded the cache file from storage.
            // Use it to update the current display.
            final String filename = intent.getStringExtra("com.mivorio.dev86290.app231140.extra.FILENAME");
            // Only the file name onStop saves to counts; the task is stored on the activity so
            // onStop can cancel it.
            if (filename != null && filename.equals("Podcast3422_cache.dat")) {
                podcast.cacheTask = new CacheStatusTask(podcast);
                if (podcast.cacheTask != null) {
                    podcast.cacheTask.execute();
                }

                final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
        } else if ("com.mivorio.dev86290.app231140.AudioCache.broadcast.ERROR".equals(intentAction)) {
        }
    }
}
