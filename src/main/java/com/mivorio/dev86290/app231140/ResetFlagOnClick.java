/*
 * Clears showingTrackInfo when a dialog button is pressed; which button was pressed is ignored.
 */
package com.mivorio.dev86290.app231140;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {
    
    final Podcast3422 podcast;
    
    ResetFlagOnClick(final Podcast3422 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        podcast.showingTrackInfo = false;
    }
    
}
