package com.github.glomadrian.dashedcircularprogress.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a filled arc between a start and a sweep angle.
 */


public class ValueArcPainter implements ValuePainter {


    /**
     * The paint used to stroke debugArc
     */
    private Paint paint;

    /**
     * The colors to show in the arc
     */
    private int color = Color.WHITE;

    /**
     * The stroke size for the arc to show the percentage
     */
    private int strokeWidth = 28;

    /**
     * startAngle angle for draw in the debugArc method
     */
    private float startAngle;

    /**
     * sweepAngle angle to draw in the debugArc method
     */
    private float sweepAngle;

    /**
     * The bounds to draw the debugArc
     */
    private RectF bounds;

    /**
     * Offset value, not used when drawing.
     */
    private float offset = 10;

    /**
     * The width of the this view
     */
    private int width;

    /**
     * The height of this view
     */
    private int height;

    /**
     * inset
     */
    private float inset;



    /**
     * Arc sweep colors
     */
    private static final int[] COLORS =
            new int[] { 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, };


    /**
     * Constructor
     */
    public ValueArcPainter(int color, float startAngle, float sweepAngle, int strokeWidth) {
        // Nothing can be drawn until setSize has computed the bounds.
        this.color = color;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.strokeWidth = strokeWidth;
        init();
    }

    /**
     * init all auxiliary methods
     */
    private void init() {

        initPaint();
    }

    /**
     * Init the arcPainter for the debugArc
     */
    private void initPaint() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);

        // FILL with useCenter false fills the segment between the arc and its chord. Stroke width
        // therefore does not change the shape.
        paint.setStyle(Paint.Style.FILL);

    }

    /**
     * Update the bounds of the debugArc
     */
    private void updateBounds() {
        bounds = new RectF();
        // inset is 1.7 * strokeWidth and each edge moves in by three times that. A stroke width of
        // 28 gives inset 47.6 and a 142.8 px margin.
        inset = ((strokeWidth) * 1.7f);
        bounds.set(inset*3, inset*3, width - (inset*3), height - (inset*3));
    }

    @Override
    public void draw(Canvas canvas) {
        // bounds exists only after setSize.
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    public float getStartAngle() {
        return startAngle;
    }

    @Override
    public void setStartAngle(float startAngle) {
        // Takes effect on the next draw. The caller must invalidate the view.
        this.startAngle = startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    @Override
    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    @Override
    public void setSize(int height, int width) {

        this.width = width;
        this.height = height;
        updateBounds();
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

}
