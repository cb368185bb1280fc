/*
 * When the dialog is cancelled, stops a pending track info task with interruption allowed, clears
 * it, ends the request and removes dialog 3.
 */
package com.mivorio.dev86290.app231140;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
    final Podcast3422 podcast;
    
    CancelTaskOnCancel(final Podcast3422 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Does nothing if no task is pending.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.clearTrackInfoTask();
            podcast.finishTrackInfoRequest();
            podcast.removeDialog(3);
        }
    }
}
