/*
 * Zooms a Fresco drawee with pinches and turns single taps into clicks. Touch events reach the
 * scale detector first, whose listener updates the shared matrix and running scale; onDraw then
 * draws the drawee through that matrix.
 */
package com.aldabex.viewer2.samples.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * Shows a page through Fresco. A pinch zooms in around its focus, from 1x to MAX_SCALE, and a tap
 * is passed to the view's OnClickListener.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private static final float MAX_SCALE = 4f;

    private final Matrix mTransform = new Matrix();
    /**
     * Product of all scale steps, kept within 1 to MAX_SCALE; each step posts only the ratio from
     * the old scale to the new one.
     */
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapDetector;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at 3x with factor 2, 6 clamps to 4 and the matrix gets 4/3; at 1x,
                // shrinking clamps to 1, so the ratio is 1.
                float scale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
                mTransform.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
                mScale = scale;
                invalidate();
                return true;
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Skipped mid-pinch, so lifting fingers after a zoom isn't taken as a click.
        if (!mScaleDetector.isInProgress()) {
            mTapDetector.onTouchEvent(event);
        }
        // Consuming ACTION_DOWN keeps the rest of each gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring afterwards keeps the zoom off anything drawn later.
        int saved = canvas.save();
        canvas.concat(mTransform);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
