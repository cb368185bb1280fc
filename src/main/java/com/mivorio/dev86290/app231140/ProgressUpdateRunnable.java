/*
 * Updates the episode seek bar and time label from the audio service and, while it is playing,
 * reposts episode.progressUpdater one second later.
 */
package com.mivorio.dev86290.app231140;

final class ProgressUpdateRunnable implements Runnable {
    final Podcast3422_Episode episode;
    
    ProgressUpdateRunnable(final Podcast3422_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void run() {
        // Ends the cycle when the seek bar or the service is gone, since nothing is reposted.
        if (episode.seekBar == null || episode.audioService == null) {
            return;
        }
        if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
            boolean samePlaylist;
            if (episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) {
                samePlaylist = true;
            } else {
                samePlaylist = false;
            }
            final boolean isCurrentTrack = samePlaylist && episode.audioService.getTrackIndex() == episode.trackIndex;
            if (isCurrentTrack) {
                final int position = episode.audioService.getPosition();
                // A position of zero or less is shown as 0:00 at progress 0.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormat.formatPosition(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // Only playing reposts; a paused service gets one update and the cycle then ends.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
    }
}
