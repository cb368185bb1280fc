/*
 * Image view that fits its bitmap inside the view, centred, and supports zooming and panning
 * through an image matrix. Setting an image records the bitmap's pixel size. onMeasure turns that
 * size into a fit-to-view scale and centring offsets. canScrollHorizontally reads the matrix's
 * current translation, so it reports scrolling only while the image is not at an edge. Touch and
 * pinch handling lives in listeners that receive this view.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	Matrix imageMatrix;
	Context context;
	float viewWidth, viewHeight, imageWidth, imageHeight, offsetX, offsetY, contentWidth, contentHeight, overflowX, overflowY, minZoom = 1F, maxZoom = 3F, currentZoom = 1F;
	float[] matrixValues;
	int touchMode = 0;
	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		imageMatrix = new Matrix();
		imageMatrix.setTranslate(1F, 1F);
		matrixValues = new float[9];
		setImageMatrix(imageMatrix);
		// The MATRIX scale type makes the view draw with imageMatrix instead of its own fitting.
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new ImageTouchListener(this));
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		imageMatrix.getValues(matrixValues);
		float transX = Math.abs(matrixValues[Matrix.MTRANS_X]);
		// Example: contentWidth 800 at zoom 2 gives 1600; with viewWidth 1000, transX 600 and
		// direction 1, 600+1000-1 = 1599 is below 1600, so scrolling is allowed; at transX 601 it
		// is not.
		float scaleWidth = (float) Math.round(contentWidth * currentZoom);

		if (scaleWidth < viewWidth)
			return false;
		else if (transX - direction <= 0F)
			return false;
		else if (transX + viewWidth - direction >= scaleWidth)
			return false;

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		float factorX = viewWidth / imageWidth, factorY = viewHeight
				/ imageHeight, scaleFactor = Math.min(factorX, factorY);
		imageMatrix.setScale(scaleFactor, scaleFactor);
		setImageMatrix(imageMatrix);
		// Each measure pass resets the zoom to 1.
		currentZoom = 1F;
		offsetY = viewHeight - (scaleFactor * imageHeight);
		offsetX = viewWidth - (scaleFactor * imageWidth);
		offsetY /= 2F;
		offsetX /= 2F;
		imageMatrix.postTranslate(offsetX, offsetY);
		contentWidth = viewWidth - (offsetX * 2F);
		contentHeight = viewHeight - (offsetY * 2F);
		overflowX = (viewWidth * currentZoom) - viewWidth
				- (2F * offsetX * currentZoom);
		overflowY = (viewHeight * currentZoom) - viewHeight
				- (2F * offsetY * currentZoom);
		setImageMatrix(imageMatrix);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);

		if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			if (bitmapDrawable.getBitmap() != null) {
				imageWidth = bitmapDrawable.getBitmap().getWidth();
				imageHeight = bitmapDrawable.getBitmap().getHeight();
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		setMaxZoom(0.1F);
		super.setImageResource(resId);
		// The drawable goes back through setImageDrawable so imageWidth and imageHeight are read
		// from the new resource.
		setImageDrawable(getDrawable());
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}
}
