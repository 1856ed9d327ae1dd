/*
 * Lets an image be pinch-zoomed up from its fitted size, panned while zoomed, and reset by double
 * tap. onTouchEvent gives every event to a ScaleGestureDetector and a GestureDetector, whose
 * listeners share the running scale and a private Matrix. A pinch switches to MATRIX scale type
 * after copying the fitted matrix; a double tap returns to FIT_CENTER.
 */
package com.alvoto.expandImage;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (up to 4x), drag while zoomed, and bring back to
 * its fitted size with a double tap.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the product, then applies only the ratio actually allowed: at scale 3.5
                // with a pinch factor of 1.5, newScale is 4, so the matrix grows by 4/3.5, about
                // 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                // Must run before postScale, so the first pinch scales the fitted matrix and not
                // the identity matrix the field starts as.
                startZoom();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scale = 1f;
                // Leaving MATRIX mode makes the next pinch copy a fresh fitted matrix in
                // startZoom, discarding the old zoom and pan.
                setScaleType(ScaleType.FIT_CENTER);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The detector's distances are old minus new position, hence negated so the
                    // image follows the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    /**
     * Zooming starts from the picture as it is currently fitted on screen.
     */
    private void startZoom() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
