/*
 * Vertical scale progress view drawn by one ProgressLinePainter in a 2 dp stroke, blue over light
 * grey, with a default range of 0 to 100. setMin, setMax and setStartColor pass their value to the
 * painter and redraw. setValue either sets the painter at once or runs a one-second ValueAnimator
 * that hands each frame to the painter. getValue returns the target right away, not the frame
 * currently drawn.
 */
package com.github.glomadrian.dashedcircularprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.glomadrian.dashedcircularprogress.painter.ProgressLinePainter;

/**
 * 竖直刻度条进度（体温计）：按 min~max 的刻度填充到 value
 */
public class DashedLineProgress extends View {

    private static final long ANIMATION_MS = 1000;
    private final ProgressLinePainter painter;
    /**
     * Kept here as well as in the painter because the animation starts from it; setMax keeps no
     * copy because nothing here reads it.
     */
    private float min = 0;
    private float value;
    private ValueAnimator animator;

    public DashedLineProgress(Context context) {
        this(context, null);
    }

    public DashedLineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        int stroke = Math.round(2 * context.getResources().getDisplayMetrics().density);
        painter = new ProgressLinePainter(context, Color.parseColor("#159aff"), Color.argb(255, 216, 216, 216), 0, 100, stroke);
    }

    public void setMin(float min) {
        this.min = min;
        painter.setMinValue(min);
        invalidate();
    }

    public void setMax(float max) {
        painter.setMaxValue(max);
        invalidate();
    }

    public void setStartColor(int color) {
        painter.setColor(color);
        invalidate();
    }

    /**
     * @param animate 非 0 时从最小值动画填充到 value
     */
    public void setValue(float value, int animate) {
        this.value = value;
        // A running animation is cancelled so it cannot keep pushing older frames after the new
        // value is set.
        if (animator != null) {
            animator.cancel();
        }
        if (animate == 0) {
            painter.setValue(value);
            invalidate();
            return;
        }
        // The animation restarts from min, not from the value currently drawn: with min 35 and a
        // previous value of 37, setValue(38, 1) refills from 35 up to 38 over 1000 ms.
        animator = ValueAnimator.ofFloat(min, value);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                painter.setValue((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    public float getValue() {
        return value;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The painter takes height first, then width.
        painter.setSize(h, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() > 0) {
            painter.draw(canvas);
        }
    }
}
