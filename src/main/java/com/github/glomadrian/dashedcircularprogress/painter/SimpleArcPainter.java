package com.github.glomadrian.dashedcircularprogress.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Strokes a fixed arc, 341 degrees long and starting at 279 degrees, inside the size given to
 * setSize.
 */
public class SimpleArcPainter implements ArcPainter {

    /**
     * The paint used to stroke arc
     */
    private Paint arcPaint;

    /**
     * The colors to shows in the arc
     */
    private int color;

    /**
     * The stroke size for the arc
     */
    private int strokeWidth = 4;

    /**
     * private startAngle angle for draw in the arc method
     */
    private int startAngle = 279;

    /**
     * private sweepAngle angle for draw in the arc method
     */
    private int sweepAngle = 341;

    /**
     * The bounds to draw the arc
     */
    private RectF arcBounds;

    /**
     * Factor applied to the stroke width to get the top of the arc bounds.
     */
    private float topFactor = 11;

    /**
     * The width of the this view
     */
    private int width;

    /**
     * The height of this view
     */
    private int height;


    /**
     * Constructor
     */
    public SimpleArcPainter(int color) {
        this.color = color;
        init();
    }

    /**
     * init all auxiliary methods
     */
    private void init() {
        initPaint();
    }

    /**
     * Init the arcPainter for the arc
     */
    private void initPaint() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(color);
        arcPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Update the bounds of the arc
     */
    private void updateBounds() {
        arcBounds = new RectF();
        // With the defaults the top edge is inset 4 * 11 = 44 px while the other edges are inset 4
        // px, so the oval sits lower than the box's centre.
        arcBounds.set((float) strokeWidth, (float) strokeWidth * topFactor, (float) (width - strokeWidth), (float) (height - strokeWidth));
    }

    @Override
    public void draw(Canvas canvas) {
        // arcBounds is created only in setSize, so setSize must run before draw.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        arcPaint.setColor(color);
    }

    @Override
    public int getColor() {
        return color;
    }

    /**
     * Height comes before width, as in Painter.
     */
    @Override
    public void setSize(int height, int width) {
        this.width = width;
        this.height = height;
        updateBounds();
    }

}
