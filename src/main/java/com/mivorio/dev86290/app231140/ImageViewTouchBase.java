package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that fits its bitmap into the view (the base matrix) and applies the user's zoom
 * and pan on top of it (the supplementary matrix). getScale() is the zoom over the fitted size.
 */
public abstract class ImageViewTouchBase extends ImageView {
	/** Small bitmaps are fitted at most at twice their size. */
	private static final float MAX_FIT_SCALE = 2f;
	/** The delay between the steps of an animated zoom. */
	private static final long FRAME_DELAY = 16L;

	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	protected ImageBitmap bitmapDisplayed = new ImageBitmap(null);
	protected final Handler handler = new Handler();
	private Runnable onLayoutRunnable = null;
	protected float maxZoom = 1f;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable runnable = onLayoutRunnable;
		if (runnable != null) {
			onLayoutRunnable = null;
			runnable.run();
		}
		if (bitmapDisplayed.getBitmap() != null) {
			getProperBaseMatrix(bitmapDisplayed, baseMatrix);
			maxZoom = computeMaxZoom();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Shows the bitmap fitted into the view; reset drops the user's zoom and pan. Before the view
	 * has a size, the call is repeated once it is laid out.
	 */
	public void setImage(final ImageBitmap bitmap, final boolean reset) {
		if (getWidth() <= 0) {
			onLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					setImage(bitmap, reset);
				}
			};
			return;
		}
		if (bitmap != null && bitmap.getBitmap() != null) {
			getProperBaseMatrix(bitmap, baseMatrix);
			setImageBitmap(bitmap.getBitmap());
			bitmapDisplayed = bitmap;
		} else {
			baseMatrix.reset();
			setImageBitmap(null);
			bitmapDisplayed = new ImageBitmap(null);
		}
		if (reset) {
			suppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		maxZoom = computeMaxZoom();
		onScaleChanged(getScale());
	}

	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	/** Called after every change of the zoom. */
	protected void onScaleChanged(float scale) {
	}

	protected Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/**
	 * Four times the bitmap's size over the view's (the larger of the two sides), and at least 1:
	 * a bitmap as wide as the view zooms to 4.
	 */
	private float computeMaxZoom() {
		if (bitmapDisplayed.getBitmap() == null || getWidth() <= 0 || getHeight() <= 0) {
			return 1f;
		}
		float fw = (float) bitmapDisplayed.getWidth() / (float) getWidth();
		float fh = (float) bitmapDisplayed.getHeight() / (float) getHeight();
		return Math.max(1f, Math.max(fw, fh) * 4f);
	}

	private void getProperBaseMatrix(ImageBitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		float scale = Math.min(Math.min(viewWidth / w, MAX_FIT_SCALE), Math.min(viewHeight / h, MAX_FIT_SCALE));
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	/**
	 * Zooms to scale around the point at once.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
		onScaleChanged(getScale());
	}

	/**
	 * Zooms to scale around the point, animated over durationMs (easing out).
	 */
	protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		final float oldScale = getScale();
		final float deltaScale = scale - oldScale;
		handler.post(new Runnable() {
			@Override
			public void run() {
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + Interpolators.easeOutCubic(currentMs, deltaScale, durationMs), centerX, centerY);
				if (currentMs < durationMs) {
					handler.postDelayed(this, FRAME_DELAY);
				}
			}
		});
	}

	/**
	 * Zooms to scale around the centre of the view, animated over durationMs.
	 */
	protected void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	/**
	 * Moves the zoomed bitmap, keeping its edges at the view's edges.
	 */
	protected void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/**
	 * Centres a bitmap smaller than the view; a larger one is moved so no gap shows at an edge.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		if (bitmapDisplayed.getBitmap() == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmapDisplayed.getWidth(), bitmapDisplayed.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		suppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}
}
