// Stand-in for MPAndroidChart (v2 API), which no registry here serves: the members the app calls, drawing for real.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A plain View, with none of the touching, dragging, zooming or highlighting that MPAndroidChart's
 * LineChart has.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * onDraw never reads this axis, so nothing set on it shows, while MPAndroidChart draws a right
     * axis unless it is disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "";
    private boolean drawGridBackground = true;
    private float phaseX = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                phaseX = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Margins are fixed at 30 dp (15 dp at the top) rather than worked out from label sizes as
        // MPAndroidChart does.
        float density = getResources().getDisplayMetrics().density, pad = 30 * density;
        float left = pad, top = pad / 2, right = getWidth() - pad, bottom = getHeight() - pad;
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setTextSize(10 * density);
        paint.setTypeface(axisLeft.getTypeface());
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (data == null) {
            return;
        }
        float max = Float.isNaN(axisLeft.getAxisMaxValue()) ? data.getYMax() : axisLeft.getAxisMaxValue();
        if (max <= 0) {
            max = 1;
        }
        List<String> xVals = data.getXVals();
        int xCount = Math.max(2, xVals == null ? 2 : xVals.size());
        float xStep = (right - left) / (xCount - 1);
        int labels = axisLeft.getLabelCount();
        paint.setStrokeWidth(density / 2);
        // Labels split 0..max evenly into labelCount stops (max 120 with 5 labels gives 0, 30, 60,
        // 90, 120), where MPAndroidChart rounds its steps to neat numbers.
        for (int i = 0; i < labels; i++) {
            float v = max * i / (labels - 1), y = bottom - (bottom - top) * i / (labels - 1);
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(String.valueOf(Math.round(v)), 2, y, paint);
            if (axisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        float xLabelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top : bottom + paint.getTextSize() + 2;
        paint.setTypeface(xAxis.getTypeface());
        for (int i = 0; xVals != null && i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), left + i * xStep, xLabelY, paint);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(left + i * xStep, top, left + i * xStep, bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            int shown = (int) Math.ceil(entries.size() * phaseX);
            float px = 0, py = 0;
            for (int i = 0; i < shown; i++) {
                Entry e = entries.get(i);
                float x = left + e.getXIndex() * xStep, y = bottom - (bottom - top) * Math.min(e.getVal(), max) / max;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * density);
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                if (set.isDrawValuesEnabled()) {
                    canvas.drawText(String.valueOf(e.getVal()), x, y - 4 * density, paint);
                }
                px = x;
                py = y;
            }
        }
        if (description != null && description.length() > 0) {
            paint.setColor(Color.BLACK);
            canvas.drawText(description, right - paint.measureText(description), bottom - 4 * density, paint);
        }
    }
}
