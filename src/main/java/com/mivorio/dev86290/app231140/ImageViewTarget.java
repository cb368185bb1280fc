/*
 * Delivers a drawable to an ImageView only while the view's tag is still the Integer id given at
 * construction, so a view tagged for another id is left unchanged.
 */
package com.mivorio.dev86290.app231140;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements DrawableCallback {

    /**
     * The view is held softly, so it can be reclaimed under memory pressure; a collected view
     * makes delivery do nothing.
     */
    private final SoftReference viewRef;
    private final int tagId;

    public ImageViewTarget(ImageView view, int id) {
        super();
        viewRef = new SoftReference(view);
        tagId = id;
    }
    
	@Override
	public final void onDrawableLoaded(final Drawable drawable) {

        ImageView view = (ImageView)viewRef.get();
        if (view != null) {

            Object viewTag = view.getTag();
	        
            if (viewTag != null) {
                // See if the tag matches the id specified in
	            //the constructor
                if (viewTag instanceof Integer) {
                	Integer imageId = (Integer)viewTag;
                	if (imageId.intValue() == tagId) {
                        // Clearing the tag on a match means a later delivery for the same id is
                        // ignored. For example, tag 3 with id 3 sets the image, but tag 5 does
                        // not.
                        view.setTag(null);
		                view.setImageDrawable(drawable);
                	}
                }
            }
            
        }
        
	}

}
