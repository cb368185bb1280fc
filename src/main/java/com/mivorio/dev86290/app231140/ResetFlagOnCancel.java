/*
 * Clears the podcast's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * button.
 */
package com.mivorio.dev86290.app231140;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    
    final Podcast3422 podcast;
    
    ResetFlagOnCancel(final Podcast3422 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        podcast.showingTrackInfo = false;
    }
    
}
