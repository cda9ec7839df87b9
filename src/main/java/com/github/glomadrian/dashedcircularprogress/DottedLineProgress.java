/*
 * Draws one dashed horizontal stroke along the bottom edge of the view, shaded by a diagonal
 * linear gradient. onSizeChanged records the size and builds the dash effect and gradient that
 * onDraw applies, so drawing depends on a first layout. setColorShow swaps the two gradient
 * colors, and onSizeChanged reuses those stored colors. startAnimation runs an endless
 * ValueAnimator whose updates write offset and request a redraw; attach and detach restart or
 * cancel that animator.
 */
package com.github.glomadrian.dashedcircularprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class DottedLineProgress extends View {

    /**
     * The line paint
     */
    private Paint linePaint;
    /**
     * Second stroke paint, configured but not drawn with
     */
    private Paint borderPaint;
    /**
     * The line path
     */
    private Path linePath;

    /**
     * The dash effect of the progress.
     */
    private DashPathEffect dashEffect;

    /**
     * Value updated by the animation
     */
    private int offset;
    /**
     * The width of the this view
     */
    private int width;
    /**
     * The height of this view
     */
    private int height;

    /**
     * private startColor resource
     */
    private int startColor;
    /**
     * private endColor resource
     */
    private int endColor;
    private LinearGradient gradient;
    private ValueAnimator animator;

    /**
     * Constructor
     */
    public DottedLineProgress(Context context) {
        this(context, null);
    }

    public DottedLineProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();

    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(50);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(16);
        borderPaint.setStyle(Paint.Style.STROKE);

        linePath = new Path();


        // Both defaults are the same gray, so the line looks uniform until setColorShow supplies
        // different colors.
        startColor = Color.argb(255, 216, 216, 216);
        endColor = Color.argb(255, 216, 216, 216);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Dashes of 10 px followed by gaps of 20 px repeat every 30 px, starting at phase 0.
        dashEffect = new DashPathEffect(new float[]{10, 20}, 0);
        // The gradient runs along the diagonal from the top-left to the bottom-right corner. Stops
        // 0 and 0.5 blend the start color into the end color over the first half, and the end
        // color holds over the rest.
        gradient = new LinearGradient(0, 0, width, height, new int[]{startColor,
                endColor}, new float[]{0, 0.5f}, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setPathEffect(dashEffect);
        linePaint.setShader(gradient);
        linePath.reset();
        // The path lies on y = height and the 50 px stroke is centered on it, so only its upper 25
        // px fall inside the view.
        linePath.moveTo(0, height);
        linePath.lineTo(width, height);
        canvas.drawPath(linePath, linePaint);
        canvas.save();
    }

    /**
     * Start the animation
     */
    public void startAnimation() {
        // Any earlier animator is cancelled so only one listener drives updates. The new one
        // sweeps 0 to 240 every 40 s and restarts forever.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 240);
        animator.setDuration(40000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The boxed Float is unboxed and truncated to an int, e.g. 37.9 becomes 37.
                offset = (int) ((float) (Float) animation.getAnimatedValue() + 0);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only resumes an animator created by startAnimation. A cancelled one reports not started,
        // so reattaching starts it again.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops further update callbacks, and with them the invalidate calls, while
        // detached.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setColorShow(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Before the first layout, width and height are 0 and this gradient is degenerate;
        // onSizeChanged later rebuilds it with these stored colors.
        gradient = new LinearGradient(0, 0, width, height, new int[]{this.startColor,
                this.endColor}, new float[]{0, 0.5f}, Shader.TileMode.MIRROR);
        invalidate();
    }
}
