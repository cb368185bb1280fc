/*
 * Binds the episode screen to the audio service and reconciles playlists on connect: an empty
 * service takes the screen's playlist, one with the same tracks replaces the screen's copy, and a
 * different one is replaced only when not preparing, playing or paused. With no screen playlist it
 * adopts the service's playlist if the service owns it for this screen class.
 */
package com.mivorio.dev86290.app231140;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast3422_EpisodeAudioServiceConnection implements ServiceConnection {
    
    final Podcast3422_Episode episode;
    
    Podcast3422_EpisodeAudioServiceConnection(final Podcast3422_Episode episode) {
        this.episode = episode;
    }
    
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        episode.audioService = (AudioService)((ServiceBinder)binder).getService();
        // Unlike the cache connection, the bound flag is set only when a service was obtained.
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.syncSeekBar();
            if (episode.playlist != null) {
                final Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.preparePlaylist();
                }
                else if (episode.playlist.hasSameTracks(servicePlaylist)) {
                    episode.playlist = servicePlaylist;
                }
                else if (servicePlaylist.getState() != PlaybackState.Preparing && servicePlaylist.getState() != PlaybackState.Playing && servicePlaylist.getState() != PlaybackState.Paused) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.preparePlaylist();
                }
                episode.invalidateOptionsMenu();
                // The progress timer starts only when the service is paused on this screen's track
                // and the current items also match.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.playbackState == PlaybackState.Paused) {
                    final AudioItem currentItem = episode.playlist.getCurrentItem();
                    if (currentItem != null && currentItem.isSameItem(episode.audioService.getCurrentItem())) {
                        episode.startProgressTimer();
                    }
                }
            }
            else {
                final Playlist servicePlaylist = episode.audioService.getPlaylist();
                // Adoption needs mode 2 and an owner match: the screen's class name equals the
                // playlist's owner class or contains its owner tag.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && episode.audioService.getMode() == 2 && (episode.getClass().getName().equals(servicePlaylist.getOwnerClass()) || episode.getClass().getName().contains(servicePlaylist.getOwnerTag()))) {
                    episode.playlist = servicePlaylist;
                    episode.loadTrack(episode.playlist.getCurrentIndex());
                }
            }
        }
    }
    
    public final void onServiceDisconnected(final ComponentName componentName) {
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
