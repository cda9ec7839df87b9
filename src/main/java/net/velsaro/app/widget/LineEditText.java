/*
 * An EditText that draws a 4 px blue underline 10 px in from each side, with short upright ticks
 * at both ends that rise a sixteenth of the view height.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @Description: 带底线的EditText
 */
public class LineEditText extends EditText {
    private Paint linePaint;

    int lineInset = 2;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#ff13ACD6"));
        linePaint.setStrokeWidth(lineInset * 2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int maxLine = getHeight() / 16;//控制两侧竖线高度
        // Extends the underline by lineInset past each tick, so the stroke ends cover the tick
        // corners.
        canvas.drawLine(10 - lineInset, getHeight() - 1, getWidth() - 1 - 10 + lineInset, getHeight() - 1, linePaint);
        // Each tick starts lineInset below the underline and rises maxLine, which is 3 px for a 48
        // px tall field.
        canvas.drawLine(10, getHeight() - 1 + lineInset, 10, getHeight() - 1 - maxLine, linePaint);
        canvas.drawLine(getWidth() - 1 - 10, getHeight() - 1 + lineInset, getWidth() - 1 - 10, getHeight() - 1 - maxLine, linePaint);
    }
}
