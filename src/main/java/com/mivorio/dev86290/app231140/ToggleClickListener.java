package com.mivorio.dev86290.app231140;

import android.view.View;

/**
 * Click handler that always calls pausePlayback; the byte constructor argument is ignored.
 */
final class ToggleClickListener implements View.OnClickListener {
    final Podcast3422_Episode episode;
    
    private ToggleClickListener(final Podcast3422_Episode episode) {
        this.episode = episode;
    }
    
    ToggleClickListener(final Podcast3422_Episode episode, final byte marker) {
        this(episode);
    }
    
    @Override
    public final void onClick(final View view) {
        episode.pausePlayback();
    }
}
