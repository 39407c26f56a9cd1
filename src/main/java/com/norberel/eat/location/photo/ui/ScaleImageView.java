/*
 * Pinch-to-zoom image view. On each move with exactly two pointers it measures the distance
 * between them. From the second such move on, it scales a copy of the current image matrix by the
 * ratio of the new distance to the last one, centred on the midpoint between the fingers. A down
 * event, or a move with any other pointer count, clears the stored distance, so the next
 * two-finger move only records a new baseline. Every event is still passed on to the parent
 * handler.
 */
package com.norberel.eat.location.photo.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norberel.common.log.Logger;
import com.norberel.common.widget.EatImageView;
import com.norberel.eat.global.status.ContextHandler;

/**
 * 带有缩放功能的ImageView.
 *
 */
public class ScaleImageView extends EatImageView {

	/**
	 * Reused buffer. Each move first overwrites it with the current image matrix, so zoom builds
	 * up in the view's own matrix and not here.
	 */
	Matrix scaleMatrix = new Matrix();

	private int height;
	private int width;
	private ContextHandler helper;
	private Context context;

	private float currentScale = 0f;
	public ScaleImageView(Context context) {
		this(context, null);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		helper = new ContextHandler(context);
		// MATRIX scale type is what makes setImageMatrix take effect when drawing.
		setScaleType(ScaleType.MATRIX);
		setClickable(true);
	}

	private float getScale() {
		return 0f;

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		height = b - t;
		width = r - l;
	}
	/**
	 * Pointer distance seen at the previous two-finger move; 0 means there is no baseline yet.
	 */
	float lastScale = 0f;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.verbose("ScaleImageView", "case down");
			lastScale = 0f;

			break;
		case MotionEvent.ACTION_MOVE:

			Logger.verbose("ScaleImageView", "case move");
			Matrix imageMatrix = getImageMatrix();
			if (event.getPointerCount() == 2) {
				float x = event.getX(1) - event.getX(0);
				float y = event.getY(1) - event.getY(0);
				// 两点之间的距离
				float value = (float) Math.sqrt(x * x + y * y);
				scaleMatrix.set(imageMatrix);
				Logger.verbose("ScaleImageView", "value" + value);
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;

				// The factor is the ratio of the pointer distance to the one at the previous move.
				if (lastScale > 0f && value > 0f) {
					// Example: fingers 100 px apart, then 150 px apart, gives a factor of 1.5;
					// moving back to 120 px then gives 0.8.
					float factor = value / lastScale;
					scaleMatrix.postScale(factor, factor, midX, midY);
					this.setImageMatrix(scaleMatrix);
				}
				lastScale = value;
			} else {
				lastScale = 0f;
			}

			break;
		}
		return super.onTouchEvent(event);
	}
}
