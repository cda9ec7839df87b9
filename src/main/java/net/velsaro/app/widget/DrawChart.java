/*
 * Draws a circular progress gauge: a full background ring, a progress arc running clockwise from
 * the top, a small disc at each end of the arc, and four lines of centered text. onMeasure fills
 * the given size and places a square arc box, 80% of the shorter side, in the middle. Paints are
 * created lazily on the first draw. The color setters store the color and also update the paint if
 * it already exists. Progress comes from setPos or from animateProgress, which saves the current
 * value, resets it to 0 and starts an AnimationThread driven by a ProgressUpdater.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DrawChart extends View {

    /**
     * Fallback size, kept when the measure spec is UNSPECIFIED.
     */
    private int measuredHeight = 500;
    private int measuredWidth = 400;

    /**
     * Default arc box; onMeasure replaces all four edges.
     */
    private int arcLeft = 25;
    private int arcTop = 25;
    private int arcRight = 325;
    private int arcBottom = 325;

    /**
     * Range that setPos clamps to and that maps progress to degrees.
     */
    private int minValue = 0;
    private int maxValue = 360;

    /**
     * animateProgress copies progress into lastProgress and sets animationStep; both have package
     * visibility.
     */
    int progress = 0;
    int lastProgress = 0;
    double animationStep = 1;

    Paint bkgndArcPaint = null;
    Paint progressPaint = null;
    Paint tickPaint = null;
    Paint centerTextPaint = null;
    Paint topTextPaint = null;
    Paint bottomTextPaint = null;
    Paint footerTextPaint = null;

    //初始设置字体颜色

    int bkgndArcColor = Color.GRAY;            // 表盘背景的弧线颜色
    int progressColor = 0xFF000088;     // 进度条颜色
    int blackColor = Color.BLACK;
    int topTextColor = Color.GREEN;             // 顶部字体颜色
    int bottomTextColor = 0xff333333;           // 底部字体颜色
    int accentColor = Color.GREEN;
    int textColor = Color.GREEN;                // 中间数字的字体颜色

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);




    private String centerText = "";
    private String topText = "";
    private String bottomText = "";
    private String footerText = "";

    public DrawChart(Context context) {
        super(context);
    }

    public DrawChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /** 设置进度 */
    public void setPos(int pos) {
        // Clamped to the range, e.g. 400 becomes 360 and -5 becomes 0.
        this.progress = Math.min(maxValue, Math.max(minValue, pos));
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
        this.measuredWidth = width;
        this.measuredHeight = height;

        // E.g. 1000x800 gives targetSize 640, so the arc box spans x 180 to 820 and y 80 to 720.
        int targetSize = (int) (Math.min(measuredWidth, measuredHeight) * 0.8f);

        arcLeft = (measuredWidth - targetSize)/2;
        arcTop = (measuredHeight - targetSize)/2;
        arcRight = arcLeft + targetSize;
        arcBottom = arcTop + targetSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = this.measuredHeight;
        // AT_MOST is treated like EXACTLY and takes the whole available size.
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = this.measuredWidth;
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }



    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //只初始设置一次
        initPaints();

        // initPaints runs on every draw but only builds paints that are still null.
        drawChart(canvas);
    }


    private void initPaints(){
        //绘制进度的表盘弧
        if (bkgndArcPaint == null) {
            // The 30 px stroke is centered on the arc box, so the ring extends 15 px inside and
            // outside it.
            bkgndArcPaint = new Paint();
            bkgndArcPaint.setAntiAlias(true);
            bkgndArcPaint.setColor(bkgndArcColor);
            bkgndArcPaint.setStrokeWidth(30);
            bkgndArcPaint.setStyle(Paint.Style.STROKE);
        }

        if (progressPaint == null) {
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(progressColor);
            progressPaint.setStrokeWidth(30);
            progressPaint.setStyle(Paint.Style.STROKE);
        }

        if (tickPaint == null) {
            // Style stays at Paint's default FILL, so the full-circle arcs drawn with it become
            // solid discs. It takes progressColor only when created.
            tickPaint = new Paint();
            tickPaint.setAntiAlias(true);
            tickPaint.setColor(progressColor);
            tickPaint.setStrokeWidth(1);
        }

        if (centerTextPaint == null) {
            centerTextPaint = new Paint();
            centerTextPaint.setAntiAlias(true);
            centerTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG); //设置画笔的锯齿效果
            centerTextPaint.setStyle(Paint.Style.FILL);//设置画笔风格
            // These text sizes are overwritten with dp-based sizes on each draw.
            centerTextPaint.setTextSize(50f);
            centerTextPaint.setFakeBoldText(true);
            centerTextPaint.setColor(textColor);
        }

        if (topTextPaint == null) {
            topTextPaint = new Paint();
            topTextPaint.setAntiAlias(true);
            topTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG); //设置画笔的锯齿效果
            topTextPaint.setStyle(Paint.Style.FILL);//设置画笔风格
            topTextPaint.setTextSize(30f);
            topTextPaint.setColor(topTextColor);
        }

        if (bottomTextPaint == null) {
            bottomTextPaint = new Paint();
            bottomTextPaint.setAntiAlias(true);
            bottomTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG); //设置画笔的锯齿效果
            bottomTextPaint.setStyle(Paint.Style.FILL);//设置画笔风格
            bottomTextPaint.setTextSize(30f);
            bottomTextPaint.setFakeBoldText(true);
            bottomTextPaint.setColor(bottomTextColor);
        }

        if(footerTextPaint == null) {
            footerTextPaint = new Paint();
            footerTextPaint.setAntiAlias(true);
            footerTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            footerTextPaint.setStyle(Paint.Style.FILL);
            footerTextPaint.setTextSize(30f);
            // Starts with the top text color, but setTextBColor later gives it the bottom color.
            footerTextPaint.setColor(topTextColor);
        }
    }


    private void drawChart(Canvas canvas) {
        //定义结果的饼形
        RectF arcRectf = new RectF();
        arcRectf.left = arcLeft;
        arcRectf.top = arcTop;
        arcRectf.right = arcRight;
        arcRectf.bottom = arcBottom;

        // Maps progress to degrees, e.g. 90 of a 0 to 360 range gives a 90° sweep.
        float arcSweep = (float)progress/(float)(maxValue-minValue)*360;

        //绘制背景弧线和进度弧线
        canvas.drawArc(arcRectf, 0, 360, false, bkgndArcPaint);
        // Android measures angles clockwise from 3 o'clock, so 270 starts the arc at 12 o'clock.
        canvas.drawArc(arcRectf, 270, arcSweep, false, progressPaint);

        // 当进度大于5度时绘画移动标志
        if (arcSweep > 5) {
            // A 30x30 box centered on the top point of the arc, where the progress starts.
            arcRectf.left = arcLeft + (arcRight - arcLeft)/2 - 15;
            arcRectf.top = arcTop - 15;
            arcRectf.right = arcRectf.left + 30;
            arcRectf.bottom = arcRectf.top + 30;
            //起点标记小球
            canvas.drawArc(arcRectf, 0, 360, false, tickPaint);

            // The view center serves as the pivot, which matches the arc center because onMeasure
            // centers the arc box in the measured size.
            int centerX = getWidth()/2;
            int centerY = getHeight()/2;
            // Converts degrees to radians. With y pointing down, the rotation below turns
            // clockwise like the arc.
            float currentAngle = (float) Math.PI * arcSweep / 180;
            float cosValue = (float)Math.cos(currentAngle);
            float sinValue = (float)Math.sin(currentAngle);
            float xPos = arcLeft + (arcRight - arcLeft)/2;
            float yPos = arcTop;

            // 将起点绕中心旋转，得到进度终点的标记位置
            float destX = (xPos - centerX) * cosValue - (yPos - centerY) * sinValue + centerX;
            // E.g. center (500,400), start (500,80) and sweep 90 give (820,400), the 3 o'clock
            // point.
            float destY = (xPos - centerX) * sinValue + (yPos - centerY) * cosValue + centerY;

            RectF r = new RectF();
            r.left = destX - 15;
            r.right = destX + 15;
            r.top = destY - 15;
            r.bottom = destY + 15;

            canvas.drawArc(r, 0, 360, false, tickPaint);
        }

        // 中间文字内容

        Rect bounds = new Rect(0,0, getWidth(), getHeight());
        // Same size formula as onMeasure, used here to offset the side texts.
        int targetSize = (int) (Math.min(measuredWidth, measuredHeight) * 0.8f);

        // 中间文字
        centerTextPaint.setTextSize(dpToPx(70));
        Paint.FontMetricsInt fmInt = centerTextPaint.getFontMetricsInt();
        // Centers the text's ascent-to-descent box vertically; fmInt.top is negative, so
        // subtracting it moves down to the baseline.
        int baseline = bounds.top + (bounds.bottom - bounds.top - fmInt.bottom + fmInt.top) / 2 - fmInt.top;
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(centerText, bounds.centerX(), baseline, centerTextPaint);

        // 上方文字
        topTextPaint.setTextSize(dpToPx(20));
        Paint.FontMetricsInt fmTopInt = topTextPaint.getFontMetricsInt();
        int baseline2 = bounds.top + (bounds.bottom - bounds.top - fmTopInt.bottom + fmTopInt.top) / 2 - fmTopInt.top;
        topTextPaint.setTextAlign(Paint.Align.CENTER);
        // Raised by 20% of the arc size, e.g. 128 px for a 640 px arc.
        canvas.drawText(topText, bounds.centerX(), (float)(baseline2 - targetSize*0.2), topTextPaint);

        // 下方文字
        bottomTextPaint.setTextSize(dpToPx(20));
        Paint.FontMetricsInt fmBottomInt = bottomTextPaint.getFontMetricsInt();
        int baseline3 = bounds.top + (bounds.bottom - bounds.top - fmBottomInt.bottom + fmBottomInt.top) / 2 - fmBottomInt.top;
        bottomTextPaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(bottomText, bounds.centerX(), (float)(baseline3 + targetSize*0.2), bottomTextPaint);

        footerTextPaint.setTextSize(dpToPx(20));
        Paint.FontMetricsInt fmFooterInt = footerTextPaint.getFontMetricsInt();
        int baseline4 = bounds.top + (bounds.bottom - bounds.top - fmFooterInt.bottom + fmFooterInt.top) / 2 - fmFooterInt.top;
        footerTextPaint.setTextAlign(Paint.Align.CENTER);
        // The footer sits 30% of the arc size below center, under the bottom text at 20%.
        canvas.drawText(footerText, bounds.centerX(), (float)(baseline4 + targetSize*0.3), footerTextPaint);
    }




    /**
     * Passing false lets several text changes share a single later redraw.
     */
    public void setCenterText(String newtext, boolean needInvalidate) {
        this.centerText = newtext;
        if (needInvalidate) {
            invalidate();
        }
    }

    public void setTopText(String newtext, boolean needInvalidate) {
        this.topText = newtext;
        if (needInvalidate) {
            invalidate();
        }
    }

    public void setBottomText(String newtext, boolean needInvalidate) {
        this.bottomText = newtext;
        if(needInvalidate) {
            invalidate();
        }
    }

    public void setFooterText(String newtext, boolean needInvalidate) {
        this.footerText = newtext;
        if(needInvalidate) {
            invalidate();
        }
    }

    /**
     * No invalidate here; the new color shows at the next redraw, or is applied when the paint is
     * first created.
     */
    public void setBkgndArcColor(int newColor) {
        bkgndArcColor = newColor;
        if (bkgndArcPaint != null) {
            bkgndArcPaint.setColor(bkgndArcColor);
        }
    }

    public void setProgressColor(int newColor) {
        progressColor = newColor;
        if (progressPaint != null) {
            progressPaint.setColor(progressColor);
        }
    }

    public void setTextColor(int newColor) {
        textColor = newColor;
        if (centerTextPaint != null) {
            centerTextPaint.setColor(textColor);
        }
    }

    public void setTextTColor(int newColor) {
        topTextColor = newColor;
        if (topTextPaint != null) {
            topTextPaint.setColor(topTextColor);
        }
    }

    /**
     * Also recolors the footer text.
     */
    public void setTextBColor(int newColor) {
        bottomTextColor = newColor;
        if (bottomTextPaint != null) {
            bottomTextPaint.setColor(bottomTextColor);
        }

        if (footerTextPaint != null) {
            footerTextPaint.setColor(bottomTextColor);
        }
    }

    public void animateProgress(long time) {
        // Range divided by (time + 10) / 10, e.g. time 990 gives 360 / 100 = 3.6.
        animationStep = (double)(maxValue - minValue) / ((double) (time + 10) / (double) 10);
        // Keeps the value shown before the reset to 0.
        lastProgress = progress;
        progress = 0;

        // Run animation
        runAnimation();
    }
    /**
     * 运行进度条动画
     */
    final void runAnimation() {
        // Prepare thread
        ProgressUpdater pu = new ProgressUpdater(this);
        // A new thread is built and started on each call.
        AnimationThread animation = new AnimationThread(this, pu);
        // Run thread
        animation.start();
    }





    /**
     * dp转化为px
     * @param dp to px
     * @return px
     */
     public int dpToPx(float dp) {
        // Adds 0.5 before truncating to round, e.g. 70 dp at density 3.0 gives 210.5, which
        // becomes 210.
        return (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
