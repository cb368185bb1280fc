/*
 * Starts playback in the episode's current playMode when clicked and records a Play analytics
 * event for the episode screen.
 */
package com.mivorio.dev86290.app231140;

import android.view.View;

final class PlayButtonClickListener implements View.OnClickListener {
    final Podcast3422_Episode episode;
    
    PlayButtonClickListener(final Podcast3422_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void onClick(final View view) {
        episode.startPlayback(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast3422");
    }
}
