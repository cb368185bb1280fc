/*
 * ImageCache backed by a Picasso LruCache of Bitmaps, keyed by the id as a decimal string, so id
 * 12 gives the key 12. Reads wrap the bitmap in a BitmapDrawable using the current context's
 * resources.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class DrawableLruCache implements ImageCache {

	private final LruCache cache;
	private WeakReference contextRef = null;
	
	public DrawableLruCache(Context context) {
		cache = new LruCache(context);
		// The context is held weakly; once it is gone, getDrawable returns null even for cached
		// ids.
		contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable getDrawable(int id) {
		Bitmap bitmap = cache.get(Integer.toString(id));
		Drawable dr = null;
		Resources resources = null;
		if (contextRef != null) {
			Context context = (Context) contextRef.get();
			if (context != null) {
				resources = context.getResources();
			}
		}
		if (bitmap != null && resources != null) {
			dr = new BitmapDrawable(resources, bitmap);
		}
		return dr;
	}

	@Override
	public final void putDrawable(int id, Drawable dr) {
	    Bitmap bm;
	    if (dr instanceof BitmapDrawable) {
	    	bm = ((BitmapDrawable)dr).getBitmap();
	    } else {
			// Other drawables are drawn into an ARGB_8888 bitmap at their intrinsic size. A size
			// of 0 or -1, as drawables without a size report, becomes 1, so a -1 by -1 drawable is
			// stored as a 1 by 1 bitmap.
			int width = dr.getIntrinsicWidth();
			int height = dr.getIntrinsicHeight();
	        bm = Bitmap.createBitmap(width > 0 ? width : 1,
	        		height > 0 ? height : 1,
	                Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bm);
	        dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        dr.draw(canvas);
	    }
        if (bm != null) {
        	cache.set(Integer.toString(id), bm);
        }
	}

	@Override
	public final boolean containsDrawable(int id) {
		return cache.get(Integer.toString(id)) != null;
	}
}
