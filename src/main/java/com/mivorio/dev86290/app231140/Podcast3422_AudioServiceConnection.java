package com.mivorio.dev86290.app231140;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Connects the podcast list to the audio service. A service without a playlist, or playing this
 * same playlist, is given the list's playlist; one playing another playlist is left alone.
 */
final class Podcast3422_AudioServiceConnection implements ServiceConnection {

    final Podcast3422 podcast;

    Podcast3422_AudioServiceConnection(final Podcast3422 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null) {
            final Playlist servicePlaylist = podcast.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.preparePlaylist();
            } else if (servicePlaylist.isSameAs(podcast.playlist)) {
                // the service's copy knows the current track and its state
                podcast.playlist = servicePlaylist;
                podcast.restoreListState(podcast.getListView());
            }
        }
        final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        podcast.serviceBound = false;
        podcast.audioService = null;
    }
}
