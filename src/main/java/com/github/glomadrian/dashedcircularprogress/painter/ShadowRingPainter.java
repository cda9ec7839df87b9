/*
 * Draws a layered ring: a filled oval with a blurred shadow, a white disc over it, a thick
 * progressColor ring with a thin progressColor ring on its outer edge, a thin trackColor ring
 * inside, and optionally a radial-gradient disc on top. setSize must run before draw because it
 * computes inset, innerStroke and bounds. setGradientEnabled must also run before draw because
 * draw unboxes that Boolean. One shared paint is reconfigured for each ring in turn.
 */
package com.github.glomadrian.dashedcircularprogress.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

public class ShadowRingPainter implements RingPainter {

    /**
     * The paint to draw the background ring
     */
    private Paint paint;

    private Paint shadowPaint;

    /**
     * The angle to start drawing this ring
     */
    private float startAngle = 270f;

    /**
     * The length of the ring
     */
    private float sweepAngle = 360f;

    /**
     * The bounds to draw the background ring
     */
    private RectF bounds;


    private float innerOffset = 10;

    private float innerStroke = 20;

    /**
     * The width of the this view
     */
    private int width;

    /**
     * The height of this view
     */
    private int height;

    private DashPathEffect dashEffect;

    /**
     * The color for the track
     */
    private int trackColor;
    /**
     * The color for the progress knob
     */
    private int progressColor;

    /**
     * The stroke size for the arc to show the percentage
     */
    private int strokeWidth = 28;

    /**
     * inset
     */
    private float inset;

    private int dashOn = 4;

    private int dashOff = 32;


    /**
     * These colors pair with gradientStops by index.
     */
    private int[] gradientColors = new int[]{
                Color.WHITE
                , Color.parseColor("#f25784")
                , Color.WHITE
                , Color.parseColor("#f25784")
        };

    /**
     * Stops from 0.84 to 1 put every color change in the outer 16% of the gradient radius; inside
     * that, the first color holds.
     */
    private float[] gradientStops = new float[]{
                0.84f
                , 0.85f
                , 0.87f
                , 1f
        };



    private final int shadowColor;

    private Boolean gradientEnabled;

    private Boolean highlightEnabled;

    public ShadowRingPainter(int progressColor, int trackColor,int shadowColor, int strokeWidth) {
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        this.strokeWidth = strokeWidth;
        this.shadowColor = shadowColor;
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
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        dashEffect = new DashPathEffect(new float[]{dashOn, dashOff}, dashOff);
        shadowPaint = new Paint();
    }

    /**
     * Update the bounds of the debugArc
     */
    private void updateBounds() {
        bounds = new RectF();

        // With strokeWidth 20, inset is 34 and innerStroke is 10; integer division makes 21 also
        // give 10.
        inset = ((strokeWidth) * 1.7f);
        innerStroke=(strokeWidth / 2);

        bounds.set(inset, inset, width - inset, height - inset);

    }


    @Override
    public void draw(Canvas canvas) {


        // This radius of the white disc comes from width only, so the disc is centered at
        // (width/2, width/2); width 300 with inset 34 gives 116.
        float center = ((width - inset * 2) / 2);

        Paint shadowPainter  = new Paint();


        RectF shadowRect= new RectF();
        shadowRect.set(inset, inset, width - inset, height - inset);

        // shadowPainter keeps the default fill style and black color, so the arc fills the whole
        // oval, which the white disc then covers. The blur radius is a third of the inset, e.g.
        // 34/3 ≈ 11.3.
        shadowPainter.setShadowLayer(inset / 3, 0, 0, shadowColor);

        canvas.drawArc(shadowRect,startAngle,sweepAngle, false, shadowPainter);


        Paint outterPaint = new Paint();
        outterPaint.setColor(Color.WHITE);


        canvas.drawCircle(inset+center, inset+center, center, outterPaint);

        paint.setStrokeWidth(innerStroke);
        bounds.set(inset + innerStroke, inset + innerStroke, width - inset - innerStroke,
                height - inset - innerStroke);

        paint.setPathEffect(null);



        paint.setPathEffect(null);

        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        // The stroke is centered on this oval, so with strokeWidth 20 and inset 34 the thick ring
        // spans 44 to 64 from each edge.
        bounds.set(inset + strokeWidth, inset + strokeWidth,
                width - inset - strokeWidth,
                height - inset - strokeWidth);



        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);

        paint.setPathEffect(null);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth/4);

        // This ring is centered at inset + innerStroke, on the thick ring's outer edge (44 in the
        // example), and thickens that edge by strokeWidth/4.
        bounds.set(inset + innerStroke, inset + innerStroke, width - inset - innerStroke,
                height - inset - innerStroke);
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
        paint.setPathEffect(null);

        paint.setStrokeWidth(strokeWidth/4);
        paint.setColor(trackColor);
        // Forces full opacity even if trackColor carries a lower alpha.
        paint.setAlpha(255);
        // This ring is centered at twice the inset, 68 in the example, just inside the thick
        // ring's inner edge at 64.
        bounds.set(inset*2, inset*2, width - inset*2, height - inset*2);
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);

        if(gradientEnabled) {
            // The radius center + 5 exceeds the drawn disc radius center + 2, so the disc stays
            // within one gradient period. With center 116, the color bands start about 101.6 from
            // the middle.
            RadialGradient radialGradient = new RadialGradient(inset+center, inset+center,center + 5, gradientColors,gradientStops, Shader.TileMode.REPEAT);
            paint.setShader(radialGradient);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawCircle(inset+center, inset+center, center+2, paint);
            // The paint is shared across draws, so the shader and style are restored to keep the
            // next draw's rings stroked and solid.
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
        }

    }


    @Override
    public void setColor(int color) {
        // draw sets the paint color before each ring, so this matters only through trackColor,
        // which colors the innermost thin ring.
        this.trackColor = color;
        paint.setColor(color);
    }

    @Override
    public int getColor() {
        return trackColor;
    }

    @Override
    public void setSize(int height, int width) {
        this.width = width;
        this.height = height;
        updateBounds();
    }


    public void setHighlightEnabled(Boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setGradientEnabled(Boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }
}
