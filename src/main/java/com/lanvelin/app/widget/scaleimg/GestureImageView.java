/*
 * An ImageView that, while scaling is enabled, edits its own Matrix in MATRIX scale type: a pinch
 * zooms around the fingers' focus and one finger pans. With scaling disabled it swallows touches
 * and shows the image FIT_CENTER.
 */
package com.lanvelin.app.widget.scaleimg;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** 可缩放的 ImageView：允许缩放时，双指缩放、单指拖动图片 */
public class GestureImageView extends ImageView {
	private boolean scaleEnable = false;
	private Matrix matrix = new Matrix();
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Factors compound across events: 1.1 twice gives 1.21 overall.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setScaleEnable(boolean enable) {
		scaleEnable = enable;
		if (!enable) {
			setScaleType(ScaleType.FIT_CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scaleEnable) {
			return true;
		}
		if (getScaleType() != ScaleType.MATRIX) {
			// On the first enabled touch the current image matrix, such as the one FIT_CENTER
			// produced, is copied, so the picture does not jump when the scale type switches.
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			// Pans by the distance since the previous event: down at (100,100), then a move to
			// (110,95), shifts the image by (10,-5). This is skipped while two fingers are down or
			// a pinch is in progress.
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		lastX = event.getX();
		lastY = event.getY();
		// super.onTouchEvent is never called, so click listeners on this view do not fire from
		// touches.
		return true;
	}
}
