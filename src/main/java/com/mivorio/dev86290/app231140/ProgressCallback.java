package com.mivorio.dev86290.app231140;

import android.widget.TextView;

/**
 * Moves the list screen's seek bar and elapsed time with the track the service plays from this
 * playlist; runs periodically while the screen is started.
 */
final class ProgressCallback implements Runnable {
    final Podcast3422 podcast;

    ProgressCallback(final Podcast3422 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.progressBar == null || !podcast.isPlaylistPlaying()) {
            return;
        }
        final AudioService service = podcast.audioService;
        if (service.isPlaying() || service.isPaused()) {
            final int position = service.getPosition();
            podcast.progressBar.setMax(service.getDuration());
            podcast.progressBar.setProgress(position);
            if (podcast.currentTimeView == null) {
                podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
            }
            if (podcast.currentTimeView != null) {
                podcast.currentTimeView.setText(TimeFormat.formatPosition(position));
            }
        }
    }
}
