/*
 * Applies Podcast3422_PlaylistManager results to the podcast screen. A loaded or expanded playlist
 * replaces the activity's playlist with repeat OFF and the screen's play order, goes to the audio
 * service through syncServicePlaylist, and fills the list through restoreListState; a loaded one
 * is also saved back. PLAYLIST_NOT_LOADED starts an expansion, and both the expansion result and
 * an expansion error hide the refresh progress.
 */
package com.mivorio.dev86290.app231140;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class defining broadcast receiver that is notified by the Podcast3422_PlaylistManager service
 */
public class Podcast3422_PlaylistManagerReceiver extends BroadcastReceiver {
    private final Podcast3422 podcast;

    public Podcast3422_PlaylistManagerReceiver(Podcast3422 podcast) {
        super();
        this.podcast = podcast;
    }

    /**
     * Hands the new playlist to the service while keeping playback on the same track. A service
     * playlist that isn't isSameAs the new one is left alone and nothing changes. Otherwise the
     * new playlist's index moves to the service's playing item, found first by item and then by
     * URL: if that URL now sits at index 4, the index becomes 4. The service's repeat mode then
     * replaces the OFF set by the caller.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (podcast.audioService != null && playlist != null) {
            Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // podcast.playlist already holds the new playlist here, so equality means the
                // service has it and only the repeat mode is copied.
                if (!servicePlaylist.equals(podcast.playlist)) {
                    // only take over a service playlist that matches the new playlist
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }

                    // Keep the new playlist pointing at the item the service is playing
                    int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
                    if (servicePlaylistIndex == -1 ||
                            !AudioItem.isSameItem(
                                    servicePlaylist.getItem(servicePlaylistIndex),
                                    podcast.audioService.getCurrentItem())) {
                        // Try to find the playing item in the new playlist
                        AudioItem originalItem = podcast.audioService.getCurrentItem();
                        if (originalItem != null) {
                            servicePlaylistIndex = playlist.indexOf(originalItem);
                            if (servicePlaylistIndex == -1) {
                                servicePlaylistIndex = playlist.indexOf(originalItem.getUrl());
                            }
                        } else {
                            servicePlaylistIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(servicePlaylistIndex)) {
                        // found the audio item again, so set the index to that
                        playlist.setCurrentIndex(servicePlaylistIndex);
                    }
                }

                // take over the mode of the service playlist
                playlist.setRepeatMode(podcast.audioService.getRepeatMode());
            }

            podcast.audioService.setPlaylist(playlist);
            podcast.audioService.preparePlaylist();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String intentAction = intent.getAction();
        if ("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            boolean refreshList;
            // refreshList is decided against the previous playlist, before it is replaced below.
            if (podcast.audioService != null && (podcast.audioService.getPlaylist() == null ||
                    podcast.audioService.getPlaylist().isSameAs(podcast.playlist))) {
                refreshList = true;
            } else {
                refreshList = false;
            }

            final RepeatMode mode = RepeatMode.OFF;
            final PlaylistMode playOrder = podcast.getPlayOrder();
            final Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                podcast.playlist = loadedPlaylist;
                podcast.playlist.setRepeatMode(mode);
                podcast.playlist.setPlaylistMode(playOrder);
                syncServicePlaylist(podcast.playlist);

                podcast.restoreListState(podcast.getListView());
                // The loaded playlist is written back under the same file name.
                podcast.savePlaylist();

                if (refreshList) {
                    // move the audio service playlist to this playlist
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.preparePlaylist();
                }

                // Rebuilds the options menu so the share, refresh and go-to-current items reflect
                // the new playlist.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            boolean refreshList;
            if (podcast.audioService != null && (podcast.audioService.getPlaylist() == null ||
                    podcast.audioService.getPlaylist().isSameAs(podcast.playlist))) {
                refreshList = true;
            } else {
                refreshList = false;
            }

            final RepeatMode mode = RepeatMode.OFF;
            final PlaylistMode playOrder = podcast.getPlayOrder();
            final Playlist loadedPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                podcast.playlist = loadedPlaylist;
                podcast.playlist.setRepeatMode(mode);
                podcast.playlist.setPlaylistMode(playOrder);
                syncServicePlaylist(podcast.playlist);

                podcast.restoreListState(podcast.getListView());
                if (refreshList) {
                    // move the audio service playlist to this playlist
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.preparePlaylist();
                }

                podcast.invalidateOptionsMenu();
            }

            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
            // Playlist saved to storage
        } else if ("com.mivorio.dev86290.app231140.Podcast3422.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // Some sort of error happened. Handle based on what was attempted.
            final String statusString =
                    intent.getStringExtra("com.mivorio.dev86290.app231140.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a name the enum doesn't define; only
                // ERROR_EXPANDING has an effect, hiding the refresh progress.
                final CacheError status = CacheError.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
