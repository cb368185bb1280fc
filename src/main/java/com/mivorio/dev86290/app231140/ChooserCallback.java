package com.mivorio.dev86290.app231140;

import android.view.View;

/**
 * Callbacks for a change in chooser content and for a newly selected anchor view.
 */
public interface ChooserCallback {
	
    public void onContentChanged();
    
    public void onAnchorSelected(View newAnchor);	
}
