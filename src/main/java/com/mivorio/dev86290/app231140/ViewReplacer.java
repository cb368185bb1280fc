package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utility class to allow a view to be replaced.
 */
public final class ViewReplacer {
    /**
     * Replaces a view with layout listed by {@code replacementLayoutId}.
     * 
     * @param view The view to be replaced.
     * @param replacementLayoutId The replacement layout id.
     * 
     * @return The replacement View, or null if nothing was replaced.
     */
    public static View replaceView(View view, int replacementLayoutId) {
    	if (view != null) {
    		LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		if (inflater != null) {
    			// The view must be attached to a ViewGroup parent, because the cast and
    			// indexOfChild need one.
    			ViewGroup parent = (ViewGroup) view.getParent();
    			// The index is taken before removal so the replacement takes the same slot among
    			// its siblings.
    			int index = parent.indexOfChild(view);
    			parent.removeView(view);
    			// The parent is passed so layout params are generated, but attaching is left to
    			// addView at the saved index.
    			View replacementView = inflater.inflate(replacementLayoutId, parent, false);
    			parent.addView(replacementView, index);
    			return replacementView;
    		}
    	}
    	return null;
    }
    
}
