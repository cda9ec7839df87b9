package com.github.glomadrian.dashedcircularprogress.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

/**
 * Draws a vertical gauge: an outlined rounded track, a labelled tick scale to its left, a fill
 * rising with the value, and a base dot.
 */
public class ProgressLinePainter implements LinePainter {

    /**
     * The paint debugArc
     */
    private Paint barPaint;

    /**
     * The bounds to draw the debugArc
     */
    private RectF barBounds;

    /**
     * The bounds to clip the sub of the debugArc
     */
    private RectF clipBounds;

    /**
     * Paint to draw the internal bar
     */
    private Paint whitePaint;

    /**
     * Paint to draw gray label
     */
    private Paint labelPaint;

    private static final String TAG = "ProgressLinePainterImp";

    /**
     * Gradient
     */
    private LinearGradient barGradient;

    /**
     * Min value for the indicator
     */
    private float minValue;

    /**
     * Max value for the indicator
     */
    private float maxValue;

    /**
     * The barWidth of the bar
     */
    private int barWidth;

    private int gapSize;

    /**
     * The height of the bar
     */
    private int height;

    private float lineRatio = 0f;

    /**
     * The progress of the bar to draw depends min and max value
     */
    private float progress = 0f;

    /**
     * The radius to draw the corners into the bar
     */
    private float cornerRadius = 0f;

    private float circleOffset = 0f;

    private int startColor = Color.RED;

    private int endColor = Color.GREEN;

    private int barStrokeWidth = 28;

    private Context context;

    private float scaledValue;

    private int tickHeight;

    /**
     * Horizontal offset of the bar.
     */
    private int offsetX = 0;
    private int valueStartColor;
    private int valueEndColor;

    /**
     * offset.
     */
    private int offsetY = 0;



    /**
     * Constructor
     */
    public ProgressLinePainter(Context context, int colorTheme, int trackColor, float min, float max, int barStrokeWidth) {
        this.context = context;
        this.startColor = colorTheme;
        this.endColor = trackColor;
        this.minValue = min;
        this.maxValue = max;
        this.barStrokeWidth = barStrokeWidth;
        init();
    }

    /**
     * Init axuliar methods
     */
    private void init() {
        initPaints();
    }


    /**
     * Init paints to draw the bar, text and percentage, and the path effect.
     */
    private void initPaints() {

        // Bar arcPaint
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(barStrokeWidth);
        barPaint.setStyle(Paint.Style.FILL);

        // The bounds to clip the sub of the track debugArc
        clipBounds = new RectF();

        // The arcPaint for the white lines and dots

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(2);
        whitePaint.setColor(Color.argb(255,255,255,255));
        whitePaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint();
        labelPaint.setColor(Color.argb(255,122,121,122));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(0);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Init the bar debugArc and shape to fill the track debugArc
     */
    private void updateBarShape() {
        barBounds = new RectF();

        // A view width of 104 gives barWidth 60, cornerRadius 27 and circleOffset 18.
        cornerRadius = barWidth * 0.45f;
        circleOffset = barWidth * 0.3f;
        // The span the fill covers as scaledValue goes from 0 to 1. Integer math: a height of 240
        // gives 140.
        tickHeight=(height*14) / 24;
        barBounds.set(
                cornerRadius + offsetX,
                cornerRadius,
                (barWidth + offsetX) - cornerRadius,
                height - cornerRadius
        );

        // x is constant, so the color varies only vertically, from startColor at the bottom to
        // endColor at the top.
        barGradient = new LinearGradient(offsetX+0, height, offsetX+0, 0, startColor, endColor, Shader.TileMode.MIRROR);
        barPaint.setShader(barGradient);
    }

    private void drawScale(Canvas canvas) {
        // height must be at least 24, or the step height / 24 is 0 and the loop never ends. For a
        // height divisible by 24, ticks fall at 6/24 through 19/24: 14 ticks, with labels 42 down
        // to 36 on even indexes.
        int tickStartFromY=(height * 3) / 4;
        int startFromY = (height) / 4;
        labelPaint.setTextSize(com.github.glomadrian.dashedcircularprogress.transformer.DimensionConverter.toPx(context,10));
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        int value=42;
        int index=0;
        while (startFromY <= tickStartFromY+(height/24)) {
            if(index % 2 == 0) {
                canvas.drawLine(offsetX, startFromY, offsetX + (barWidth * 0.3f), startFromY, paint);
                // Labels start at x = 0, in the margin left of offsetX. The baseline is lowered by
                // height / 30 to sit near the tick.
                canvas.drawText(value+"", 0,startFromY+(height/30), labelPaint);
                value--;
            } else {
                canvas.drawLine(offsetX, startFromY, offsetX + (barWidth * 0.2f), startFromY, paint);
            }
            startFromY += height/24;
            index++;
        }
    }

  /**
     * Draw the bar, a sub of this bar, and the percentage line.
     *
     * @param canvas
     */
  @Override
  public void draw(Canvas canvas) {

      Paint rectPaint = new Paint();
      rectPaint.setStyle(Paint.Style.STROKE);
      rectPaint.setColor(Color.parseColor("#159aff"));
      rectPaint.setStrokeWidth(2);
      rectPaint.setAntiAlias(true);
      // Corner radii of barWidth round the ends fully.
      canvas.drawRoundRect(new RectF(offsetX+0,2, barWidth + offsetX,height), barWidth, barWidth, rectPaint);
      //TICK
      drawScale(canvas);

      //POSITIVE
      rectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      rectPaint.setColor(startColor);
      // Keeps 4/24 of the height as a base reserve, then rises by scaledValue * tickHeight. With
      // height 240 the top is 198 at 0 and 58 at 1, spanning the tick scale.
      float positiveHeight=(height-(scaledValue * tickHeight) -((height * 4) / 24))-2;
      Log.i(TAG, "draw: dd"+positiveHeight);
      canvas.drawRoundRect(new RectF(cornerRadius + offsetX, positiveHeight,
              (barWidth + offsetX) - cornerRadius,
              height - cornerRadius), barWidth - cornerRadius, barWidth - cornerRadius, rectPaint);

        //BASE
      Paint dotPaint = new Paint();
      dotPaint.setAntiAlias(true);
      dotPaint.setColor(startColor);
      // Base dot of radius 0.2 * barWidth, centred half a bar width above the bottom.
      canvas.drawCircle(offsetX + circleOffset + (barWidth * 0.2f),height - (barWidth * 0.5f), barWidth * 0.2f, dotPaint);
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
    public void setValue(float value) {

        this.progress = value / maxValue;

        // Values below 35 leave the fill at its base. From 35 up the value maps linearly onto min
        // to max, so 38.5 gives 0.5 for a 35 to 42 range. max must differ from min.
        if (value >= 35) {
            this.scaledValue = (value - minValue) / (maxValue - minValue);
        } else {
            this.scaledValue = 0f;
        }
        Log.i(TAG, "setValue: value" + value + "-----" + scaledValue);
    }

    @Override
    public void setValueColors(float value, int valueStartColor, int valueEndColor) {
        this.progress = (value - minValue) / (maxValue - minValue);
        this.valueStartColor = valueStartColor;
        this.valueEndColor = valueEndColor;
        // Same mapping as setValue. The 35 threshold is independent of minValue.
        if (value >= 35) {
            this.scaledValue = (value - minValue) / (maxValue - minValue);
        } else {
            this.scaledValue = 0f;
        }

        Log.i(TAG, "setValue: value" + value + "-----" + scaledValue);
    }

    @Override
    public void setSize(int height, int width) {
        // After 4 px are removed, the bar takes the right 60% and labels get the left 40%. A width
        // of 104 gives barWidth 60 and offsetX 40.
        this.barWidth = (int) ((width - 4) * .6f);
        this.offsetX = (int) ((width - 4) * .4f);
        // The bar is drawn 10 px shorter than the given height.
        this.height = height-10;
        updateBarShape();
    }

    @Override
    public int getColor() {
        return startColor;
    }

    @Override
    public void setColor(int color) {
        this.startColor = color;
        // draw reads startColor directly, so the fill and base dot change on the next draw. The
        // gradient changes only at the next setSize.
        barPaint.setColor(color);
    }

    @Override
    public void setEndColor(int trackColor) {
        // Used only when setSize rebuilds the gradient.
        this.endColor = trackColor;
    }


}
