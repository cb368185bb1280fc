/*
 * Closes dialog 3 and shows a long toast saying the track info could not be got; info fields and
 * flags are left untouched.
 */
package com.mivorio.dev86290.app231140;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {
    final Podcast3422 podcast;
    
    TrackInfoFailureToast(final Podcast3422 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
