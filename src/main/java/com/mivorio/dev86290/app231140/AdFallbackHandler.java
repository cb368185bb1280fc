package com.mivorio.dev86290.app231140;

import android.view.View;

/**
 * Told by an ad listener that an ad arrived, or that none did and the given view is the anchor for a
 * fallback banner.
 */
public interface AdFallbackHandler {
	
    public void onContentChanged();
    
    public void onAnchorSelected(View newAnchor);	
}
