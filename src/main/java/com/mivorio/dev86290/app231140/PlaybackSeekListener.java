/*
 * Applies seek bar drags to the episode: a user move seeks the audio service if it is on this
 * episode, updates the time label and stores the new position in the cache service.
 */
package com.mivorio.dev86290.app231140;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast3422_Episode episode;
    
    PlaybackSeekListener(final Podcast3422_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Programmatic setProgress calls, such as those from the progress updater, report fromUser
        // false and are ignored, so they do not loop back into a seek.
        if (fromUser && episode.audioService != null) {
            boolean samePlaylist;
            if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) {
                samePlaylist = true;
            } else {
                samePlaylist = false;
            }
            // only seek when the service is playing this episode
            final boolean isCurrentTrack = samePlaylist && episode.audioService.getTrackIndex() == episode.trackIndex;
            if (isCurrentTrack) {
                episode.audioService.seekTo(progress);
            }
            // The label and cached progress update even when another track is playing, so the
            // chosen position is kept for later.
            episode.setCurrentTime(TimeFormat.formatPosition(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.setProgress(episode.getCurrentUrl(), progress);
            }
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
