package com.github.glomadrian.dashedcircularprogress.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Draws an arc whose sweep is proportional to a value relative to the max value.
 */


public class SweepProgressPainter implements SweepPainter {


    /**
     * The paint used to stroke debugArc
     */
    private Paint paint;

    /**
     * The colors to show in the arc
     */
    private int color = Color.RED;

    /**
     * The stroke size for the arc to show the percentage
     */
    private int strokeWidth = 28;

    /**
     * private startAngle angle for draw in the debugArc method
     */
    private float startAngle = -90;

    /**
     * private sweepAngle angle for draw in the debugArc method
     */
    private float sweepAngle = 0f;

    /**
     * The bounds to draw the debugArc
     */
    private RectF bounds;

    /**
     * Ring offset, not used when drawing.
     */
    private float ringOffset = 10;

    /**
     * The width of the this view
     */
    private int width;

    /**
     * The height of this view
     */
    private int height;

    private DashPathEffect dashEffect;

    private int dashOn = 4;

    private int dashOff = 32;

    /**
     * inset
     */
    private float inset;

    private float trailAngle;
    private float gapAngle;


    private static final int[] gradientColors =
            new int[] { 0xFFFF0000, 0xFFFFFF00, 0xFFFF0000, };

    private static final String TAG = "ProgressPainterImp";
    private float minValue;
    private float maxValue;


    /**
     * Constructor
     */
    public SweepProgressPainter(int colorTheme, float min, float max, int strokeWidth) {
        this.color = colorTheme;
        this.minValue = min;
        this.maxValue = max;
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
     * Init the paint for the debugArc
     */
    private void initPaint() {

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);

        paint.setStyle(Paint.Style.STROKE);
        // Round caps extend each end of the arc by half the stroke width.
        paint.setStrokeCap(Paint.Cap.ROUND);
        dashEffect = new DashPathEffect(new float[]{dashOn, dashOff}, dashOff);
        paint.setPathEffect(dashEffect);

    }

    /**
     * Update the bounds of the debugArc
     */
    private void updateBounds() {
        bounds = new RectF();
        // A stroke width of 28 gives inset 47.6 and an edge margin of 75.6 px. For equal stroke
        // widths, this is the oval ShadowRingPainter strokes its progress ring on.
        inset = ((strokeWidth) * 1.7f);
        bounds.set(inset+strokeWidth, inset+strokeWidth, width - inset - strokeWidth, height - inset - strokeWidth);
    }

    private void applyGradient(float x) {
        Shader shader=new LinearGradient(inset, inset, (width - inset) * x, (height - inset), gradientColors,
                new float[]{0, 0.5f, 1}, Shader.TileMode.MIRROR);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        // Clears any dash effect, so the arc is drawn solid.
        paint.setPathEffect(null);
        // Starts at -90 degrees, the top, and sweeps clockwise.
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    public float getMinValue() {
        return minValue;
    }

    @Override
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    @Override
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public void setSweepAngle(float value) {
        // Scaled against maxValue only: value 50 with max 100 gives 179.9 degrees. At value == max
        // the arc stops 0.2 degrees short of closing. Values above max sweep further.
        sweepAngle = (359.8f * value) / maxValue;
    }

    @Override
    public void setTrailAngle(float value) {
        // Same scaling as setSweepAngle.
        trailAngle = (359.8f * value) / maxValue;
    }


    @Override
    public void setSize(int height, int width) {

        this.width = width;
        this.height = height;
        // Bounds must exist before the first draw.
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
