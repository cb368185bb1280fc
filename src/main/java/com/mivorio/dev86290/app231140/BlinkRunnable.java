/*
 * Makes the episode's current-time text blink: each run applies the blinkVisible flag to the view,
 * then flips it.
 */
package com.mivorio.dev86290.app231140;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Podcast3422_Episode episode;
    
    BlinkRunnable(final Podcast3422_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // Flipped after applying, so the next run shows the opposite state; nothing changes
            // while the view is null.
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
