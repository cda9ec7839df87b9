/*
 * Shows a drawable that can be pinch-zoomed between 1x and 3x, double-tapped to 2x and back, and
 * dragged while zoomed. baseMatrix fits the image centred in the view, zoomMatrix collects the
 * user's scaling and panning, and drawMatrix is their product. Every gesture updates zoomMatrix
 * and scale, then calls applyMatrix, which clamps the pan, sets the image matrix and refreshes
 * atLeftEdge and atRightEdge for outside code to read. fitCenter drops any zoom whenever the
 * drawable or the view size changes.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后拖动的图片。图片未放大时由外层 ViewPager 翻页，
 * 放大后拖到左/右边缘（atLeftEdge/atRightEdge）才交给 ViewPager。
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Outside code reads these. Both stay true whenever the scaled image is no wider than the
     * view.
     */
    public boolean atLeftEdge = true;
    public boolean atRightEdge = true;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Zoom relative to the fitted size. zoomBy keeps it within 1 to MAX_SCALE, and any value above
     * 1 counts as zoomed.
     */
    private float scale = 1f;
    private ImageTouchListener touchListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public interface ImageTouchListener {
        void onTap();

        void onReset();
    }

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, ImageView would ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the ratio since the last scale event, so a continuous pinch
                // multiplies into scale step by step.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onTap();
                }
                // performClick runs any click listener and the accessibility click event.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 resets to the fit, which also calls onReset. Otherwise the tap
                // zooms to 2x around the tapped point.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    // The scroll distances are the previous position minus the current one, so
                    // they are negated to move the image with the finger. applyMatrix then pulls
                    // back any overshoot.
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setImageTouchListener(ImageTouchListener listener) {
        touchListener = listener;
    }

    /** 未放大时可直接翻页 */
    public boolean canScrollPager() {
        return scale <= 1f;
    }

    public void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
        if (touchListener != null) {
            touchListener.onReset();
        }
    }

    private void zoomBy(float factor, float x, float y) {
        // Clamps the resulting zoom and scales by target/scale about the focus point. For example,
        // at scale 2.5 with factor 2, target = min(3, 5) = 3 and the matrix scales by 1.2. At
        // scale 1 with factor 0.5, target is 1 and nothing changes.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, x, y);
        scale = target;
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Skips fitting until the view has a width and the drawable has an intrinsic width, so an
        // unmeasured view or a sizeless drawable gets an identity base.
        if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // Resets the zoom without calling onReset, unlike resetZoom.
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    /** 限制平移不露出空白，并更新是否到达左右边缘 */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            // An image narrower than the view is centred. Otherwise any gap at the left or right
            // edge is closed. For example, with a 1000 px view and an 800 px image at left 50, dx
            // = 100 − 50 = 50. A 1500 px image at left 20 gets dx = −20.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction goes into zoomMatrix too, so the next gesture starts from the clamped
            // position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
            // A one-pixel tolerance absorbs float rounding. A centred image that fits sets both
            // flags true.
            atLeftEdge = rect.left + dx >= -1;
            atRightEdge = rect.right + dx <= getWidth() + 1;
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always returns true, which claims the whole gesture so both detectors receive the later
        // move and up events.
        return true;
    }
}
