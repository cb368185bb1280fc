/*
 * Binds a view click to the episode's pause action; the clicked view is not read, so one instance
 * can serve several views.
 */
package com.mivorio.dev86290.app231140;

import android.view.View;

/**
 * Click handler that always calls pausePlayback.
 */
final class ToggleClickListener implements View.OnClickListener {
    final Podcast3422_Episode episode;
    
    ToggleClickListener(final Podcast3422_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void onClick(final View view) {
        episode.pausePlayback();
    }
}
