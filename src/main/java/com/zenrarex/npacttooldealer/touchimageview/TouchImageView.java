/*
 * Keeps a single Matrix that both gestures change by post-multiplying, with scale tracking the
 * total zoom. Pinches go to the ScaleGestureDetector, and one-finger moves translate the picture,
 * which is not bounded to the view.
 */
package com.zenrarex.npacttooldealer.touchimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is zoomed with two fingers (1x to 4x) and panned with one.
 */
public class TouchImageView extends ImageView {

	static final float MIN_SCALE = 1f, MAX_SCALE = 4f;

	Matrix matrix = new Matrix();
	float scale = 1f, lastX, lastY;
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The step is clamped so that the total stays within 1..4: at scale 3 a 1.5 step
				// becomes 4/3, giving exactly 4.
				float factor = Math.max(MIN_SCALE / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress below reflects the current pinch.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped while pinching and with more than one finger down.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// Updated on every move, even when nothing pans, so the picture doesn't jump when a
			// pinch ends.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true claims the gesture, so the view keeps receiving the moves and the second
		// finger.
		return true;
	}
}
