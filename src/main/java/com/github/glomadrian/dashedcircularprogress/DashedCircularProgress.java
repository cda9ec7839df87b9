/*
 * Draws a grey ring with a red progress arc on top, both 8 dp thick. setValue stores the value,
 * passes it to the arc painter as its sweep angle and redraws. onSizeChanged gives both painters
 * the view's size before they draw.
 */
package com.github.glomadrian.dashedcircularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.glomadrian.dashedcircularprogress.painter.ShadowRingPainter;
import com.github.glomadrian.dashedcircularprogress.painter.SweepProgressPainter;

/**
 * 圆环进度：底环加一段从顶部顺时针、长度按 value/max 的进度弧（max 为 100）
 */
public class DashedCircularProgress extends View {

    private static final float MAX = 100f;
    private final ShadowRingPainter ringPainter;
    private final SweepProgressPainter progressPainter;
    private float value;

    public DashedCircularProgress(Context context) {
        this(context, null);
    }

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp converted to pixels and rounded, e.g. density 2.0 gives 16 px; the ring and the arc
        // get the same width.
        int strokeWidth = Math.round(8 * context.getResources().getDisplayMetrics().density);
        ringPainter = new ShadowRingPainter(Color.WHITE, Color.argb(255, 216, 216, 216), Color.argb(40, 0, 0, 0), strokeWidth);
        ringPainter.setGradientEnabled(false);
        progressPainter = new SweepProgressPainter(Color.RED, 0, MAX, strokeWidth);
    }

    public void setValue(float value) {
        this.value = value;
        progressPainter.setSweepAngle(value);
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setProgressColor(int color) {
        progressPainter.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both painters take height first, then width.
        ringPainter.setSize(h, w);
        progressPainter.setSize(h, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the view has a width from layout.
        if (getWidth() == 0) {
            return;
        }
        ringPainter.draw(canvas);
        progressPainter.draw(canvas);
    }
}
