/*
 * Wraps a Bitmap that may be null, so the size getters work even when no bitmap is shown.
 */
package com.mivorio.dev86290.app231140;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouch shows.
 */
public final class ImageBitmap {
	private final Bitmap bitmap;

	public ImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Without a bitmap the width and height are 0, not an exception.
	 */
	public final int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public final int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}
}
