/*
 * Renders a paged, horizontally scrollable bar chart. setData records the series and their range,
 * and onDraw then runs computeScale to pick a rounded Y axis and the layout sizes. onDraw paints
 * the Y labels into gridBitmap, and draws pages of grid, category labels and bars into two
 * reusable bitmaps. Even pages go into bitmapEven and odd pages into bitmapOdd, so the visible
 * page and the next one are held and only one page is redrawn when the page index changes. Drags
 * and releases change scrollOffset, which onDraw uses to place both page bitmaps before it covers
 * the label column. setColumnParams has to be called after setData, because setData resets
 * decimalPlaces to 0.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.zc.molihealth.R;
import net.velsaro.app.util.ToastUtils;

/**
 * @ClassName: Draw_Zhu
 * @Description: 绘制柱状图的类
 */
public class Draw_Zhu extends View {

    private Context context;
    private int textColor = getResources().getColor(R.color.silver);//表格字
    private int backColor_high = getResources().getColor(R.color.view_back);//表格背景（高）
    private int backColor_low = getResources().getColor(R.color.view_back);//表格背景（低）
    private int backColor = getResources().getColor(R.color.view_back);//表格背景（默认空白处）
    private int tableColor = getResources().getColor(R.color.view_table);//表格
    private int piller1Color = 0xFF63CAC9;//柱子1
    private int piller2Color = 0xFFFC6959;//柱子2
    private Bitmap bitmapOdd, bitmapEven;

    private Paint paint;

    /**
     * Filled by setData from the first non-empty series, then widened by each later value; -1 only
     * until the first data arrives.
     */
    private float dataMin = -1;
    private float dataMax = -1;

    private float viewWidth = -1;
    private float viewHeight = -1;

    private float labelWidth;
    private float chartWidth;
    private float topMargin;
    private float chartBottom;


    /**
     * Rounded midpoint of the data range; 0 tells computeScale to rebuild the axis, and setData
     * resets it for that reason.
     */
    private float niceMax = 0;
    /**
     * Used first as a requested precision that makes the axis step finer, then overwritten by
     * computeScale with the digit count actually needed.
     */
    private float decimalPlaces = 0;
    private float axisMin = 0;
    /**
     * Bounds of the value band tinted in drawGridPage; -1 leaves the band out.
     */
    private float selectedMax = -1, selectedMin = -1;
    /**
     * Number of grid bands the axis is split into; extraColumns adds bands above them, and both
     * together set the axis height.
     */
    private int columnCount = 6;
    private int extraColumns = 0;
    private float stepValue = 1;

    private float barWidth = 0;
    private int itemsPerPage = 5;
    private String[] labels;
    private float[][] values;


    /**
     * Horizontal scroll in pixels, kept between 0 and -maxScroll; negative values move later pages
     * into view.
     */
    private float scrollOffset = -1;//整体偏移量
    float basePos = -1;//基线


    private int pageCount = 0;
    private int currentPage = 0;
    private int pageWidth = 0;


    /**
     * Scroll that brings the last item to the right edge; for 12 items, 5 per page and a 900 px
     * page it is 900*7/5 = 1260.
     */
    private int maxScroll = -1;//最大偏移量
    private float velocity = 0;//速度

    public VelocityTracker velocityTracker;//手势速度记录对象
    float flingDistance = 0;//最大移动的距离

    /**
     * Set by setData so the next onDraw resets scrolling and rebuilds both page bitmaps.
     */
    private boolean dataChanged = false;

    private Bitmap gridBitmap;
    /**
     * Number of placeholder bars drawBlocks paints on the next onDraw; it is cleared after one
     * use.
     */
    private int drawBlockCount = 0;

    public boolean debug = true;


    public Draw_Zhu(Context context) {
        super(context);
        this.context = context;
    }

    public Draw_Zhu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackColor_high(int backColor_high) {
        this.backColor_high = backColor_high;
    }

    public void setBackColor_low(int backColor_low) {
        this.backColor_low = backColor_low;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setTableColor(int tableColor) {
        this.tableColor = tableColor;
    }

    public void setPiller1Color(int piller1Color) {
        this.piller1Color = piller1Color;
    }

    public void setPiller2Color(int piller2Color) {
        this.piller2Color = piller2Color;
    }

    /**
     * 该方法用于计算绘图实现的相关参数
     */
    private void computeScale() {
        // The three steps below only recompute what is unset: paint once, the axis when niceMax is
        // not positive, and the layout when viewWidth is not positive.
        if (debug) {
            ToastUtils.log("Draw_ZhusetParam ", "xxx" + paint + ";width:" + viewWidth);
        }

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);///抗锯齿
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);//消除锯齿
        }


        // Picks axisMin and stepValue in one of three ways, based on how far the rounded midpoint
        // lies from dataMin.
        if (niceMax <= 0) {
            niceMax = (dataMax + dataMin) / 2;//上下轴中间值

            if (niceMax >= 0) {
                int bit = orderOfMagnitude(niceMax);

                // step is one unit of the digit below the leading one; for a midpoint of 50 with
                // no requested decimals, bit is 2 and step is 10.
                float step = (float) Math.pow(10, (bit - decimalPlaces - 1));
                if (debug) {
                    ToastUtils.log("==0", decimalPlaces + " " + (Math.pow(10, -2)) + " ");
                }
                if (debug) {
                    ToastUtils.log("==1", niceMax + " " + bit + " ");
                }
                // A negative exponent means the step is fractional, so its size becomes the number
                // of decimals to print; for step 0.1 this gives 1.
                decimalPlaces = -(bit - decimalPlaces - 1);
                if (decimalPlaces < 0) decimalPlaces = 0;
                if (debug) {
                    ToastUtils.log("==2", decimalPlaces + " " + step + " ");
                }
                niceMax = (float) Math.ceil(niceMax / step) * step;
                float diff = niceMax - dataMin;
                if (debug) {
                    ToastUtils.log("==2", niceMax + " " + diff + " ");
                }
                // Wide spread: the axis starts at 0 and its top is a multiple of columnCount*step
                // that covers twice the midpoint. For data 20..80: niceMax 50, diff 30 > 25, top =
                // ceil(100/60)*60 = 120, so stepValue is 20.
                if (diff > niceMax / 2) {
                    float top = (float) ((int) Math.ceil(niceMax * 2 / (columnCount * step))) * (columnCount * step);
                    axisMin = 0;
                    stepValue = top / columnCount;
                    if (debug) {
                        ToastUtils.log("==011", top + " " + stepValue + " ");
                    }
                } else if (diff < columnCount * step / 2) {

                    // Narrow spread: the axis uses steps of one unit and is centred on the
                    // midpoint. For data 48..52 this gives niceMax 50 and axisMin 50 - 3*10 = 20,
                    // floored at 0.
                    axisMin = niceMax - ((float) (int) Math.ceil(columnCount / 2)) * step;
                    stepValue = step;
                    if (axisMin < 0) axisMin = 0;
                    if (debug) {
                        ToastUtils.log("==012", axisMin + " " + stepValue + " ");
                    }
                } else {
                    // Middle spread: enough units to cover diff on each side of the midpoint. For
                    // data 20..40: step 1, niceMax 30, bs 10, stepValue ceil(20/6) = 4, axisMin 30
                    // - 12 = 18.
                    int bs = (int) Math.ceil(diff / step);
                    stepValue = step * (float) (int) Math.ceil((bs * 2) / (float) columnCount);
                    if (debug) {
                        ToastUtils.log("==0131", bs + " " + stepValue + " ");
                    }
                    axisMin = niceMax - stepValue * (float) columnCount / 2;
                    if (debug) {
                        ToastUtils.log("==0131", niceMax + " " + columnCount + " " + axisMin + " ");
                    }
                }
            }
        }


        if (viewWidth <= 0) {

            viewWidth = getWidth();

            viewHeight = getHeight();

            Rect r = new Rect();
            // Measures the text of the top axis value at the label font size, so the label column
            // and margins fit the widest number.
            String maxStr = String.valueOf(columnCount * stepValue);
            paint.setTextSize(dpToPx(10));
            paint.getTextBounds(maxStr, 0, maxStr.length(), r);


            labelWidth = 1.1f * r.width();
            topMargin = 0.8f * r.height();
            // Leaves three text heights under the grid for the category labels.
            chartBottom = viewHeight - (r.height() * 3f);
            chartWidth = viewWidth;

            // The label column is at least a tenth of the width, so short numbers do not squeeze
            // it.
            if (labelWidth < viewWidth * 0.1f) {
                labelWidth = viewWidth * 0.1f;
            }
            if (barWidth == 0) {
                if (itemsPerPage == 0) itemsPerPage = 5;
                // Each item slot holds 7.5 bar widths; for a 1000 px view with a 100 px label
                // column and 5 items, a bar is 900/37.5 = 24 px.
                barWidth = (chartWidth - labelWidth) / ((float) itemsPerPage * 7.5f);
            }
        }
    }

    /**
     * @param num
     * @return
     * @Description: 当前数据几位数
     */
    public int orderOfMagnitude(float num) {

        if (debug) {
            ToastUtils.log("getBit", "###" + num);
        }

        int bit = 0;
        if (num >= 3.333f) {
            while (num >= 3.333f) {
                num *= 0.1f;
                bit++;
            }
        } else {
            bit = 1;
            while (num < 3.333f && num > 0) {
                num *= 10;
                bit--;
            }
        }
        return bit;
    }


    /**
     * @param bitmap
     * @Description: 绘制Y轴标签
     */
    public void drawYLabels(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        paint.setTextSize(dpToPx(10));//字体大小
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligns each value a fixed fraction into the label column and drops it by part of
        // topMargin so it sits level with its grid line.
        float vertMargin = labelWidth * 1.35f / 1.6f;
        for (int i = 0; i < columnCount + extraColumns + 1; i++) {
            float y = valueToY(axisMin + (float) i * stepValue);
            canvas.drawText(String.format("%." + (int) decimalPlaces + "f", (axisMin + (float) i * stepValue)), vertMargin, y + topMargin * 0.8f, paint);
        }
    }

    /**
     * @param bitmap
     * @param page
     * @Description: 绘制一页表格、标签和柱子
     */
    public void drawGridPage(Bitmap bitmap, int page) {

        if (page > 0 && page >= pageCount) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);

        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The bitmap is reused for other pages, so it is cleared to transparent first.
        canvas.drawPaint(clearPaint);

        float mrMin = selectedMin;
        float mrMax = selectedMax;
        paint.setStyle(Paint.Style.FILL);//设置风格填充


        // Tints from selectedMax down to the baseline with backColor_low. When this band is
        // absent, the plain middle band extends down to axisMin.
        if (selectedMax > axisMin) {
            paint.setColor(backColor_low);
            canvas.drawRect(0, valueToY(selectedMax), chartWidth - labelWidth, chartBottom, paint);
        } else {
            mrMax = axisMin;
        }
        // Tints from the top down to selectedMin with backColor_high. When this band is absent,
        // the middle band extends up to the axis top.
        if (selectedMin > 0 && selectedMin < axisMin + stepValue * (float) (columnCount + extraColumns)) {
            paint.setColor(backColor_high);
            canvas.drawRect(0, topMargin, chartWidth - labelWidth, valueToY(selectedMin), paint);
        } else {
            mrMin = axisMin + stepValue * (float) (columnCount + extraColumns);
        }

        paint.setColor(backColor);

        if (debug) {
            ToastUtils.log("Draw_Zhu onDraw mrMax", mrMin + " " + mrMax + " ");
        }


        // Fills the gap between the two tinted bands with backColor, from valueToY(mrMin) to
        // valueToY(mrMax).
        canvas.drawRect(0, valueToY(mrMin), chartWidth - labelWidth, valueToY(mrMax), paint);


        paint.setStyle(Paint.Style.FILL);
        paint.setColor(tableColor);//设置颜色
        paint.setStrokeWidth(2f);//线的宽度
        for (int i = 0; i < columnCount + extraColumns + 1; i++) {
            float y = valueToY(axisMin + (float) i * stepValue);
            canvas.drawLine(0, y, chartWidth - labelWidth, y, paint);
        }


        if (labels != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dpToPx(10));//字体大小
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            float vertMargin = chartBottom + (viewHeight - chartBottom) * 0.6f;
            for (int i = 0; i < itemsPerPage; i++) {
                // Items are numbered across pages, so page p shows items p*itemsPerPage onward,
                // and a short last page stops early.
                if (itemsPerPage * page + i >= labels.length) break;
                float x = getColumnX((float) i + 0.5f, labels.length);
                canvas.drawText(labels[itemsPerPage * page + i], x, vertMargin, paint);
            }
        }

        //画柱子
        if (values != null) {
            paint.setStyle(Paint.Style.FILL);

            for (int j = 0; j < values.length; j++) {
                if (values[j] == null) continue;
                // Places series side by side around the slot centre 2.5 bar widths apart; with two
                // series the offsets are -1.25 and +1.25 bar widths.
                float subOffset = barWidth * 2.5f * (-((float) values.length - 1.0f) / 2.0f + j);
                paint.setColor(getColor(j));
                for (int i = 0; i < itemsPerPage; i++) {
                    if (itemsPerPage * page + i >= values[j].length) break;
                    float x = getColumnX(i + 0.5f, values[j].length) + subOffset;
                    float y = valueToY(values[j][itemsPerPage * page + i]);
                    canvas.drawRect(x - barWidth / 2, y, x + barWidth / 2, chartBottom, paint);
                }
            }
        }
    }


    /**
     * Draws drawBlockCount fixed bars into the first item slot. Each bar is a third of one grid
     * band tall and uses the same side-by-side offsets and colours as the data bars.
     */
    public void drawBlocks(Bitmap bitmap) {


        Canvas canvas = new Canvas(bitmap);

        float y = chartBottom - (chartBottom - topMargin) / (columnCount * 3);

        for (int j = 0; j < drawBlockCount; j++) {
            float subOffset = barWidth * 2.5f * (-((float) drawBlockCount - 1.0f) / 2.0f + j);
            paint.setColor(getColor(j));
            for (int i = 0; i < 1; i++) {
                float x = getColumnX(i + 0.5f, 1) + subOffset;

                canvas.drawRect(x - barWidth / 2, y, x + barWidth / 2, chartBottom, paint);
            }
        }

    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);


        // Layout depends on the measured size, which onMeasure resets by nulling gridBitmap, so
        // the scale and the Y labels are rebuilt here.
        if (dataChanged || gridBitmap == null) {

            computeScale();

            gridBitmap = Bitmap.createBitmap((int) labelWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
            drawYLabels(gridBitmap);
        }


        if (dataChanged) {
            dataChanged = false;

            flingDistance = 0;//最大移动的距离
            velocity = 0;//速度
            scrollOffset = 0;
            basePos = 0;
            currentPage = 0;

            if (values != null && values.length > 0 && values[0] != null) {
                // Page count comes from the first series only; for 12 items at 5 per page this is
                // 3.
                pageCount = (int) ((float) Math.ceil(values[0].length * 1.0f / itemsPerPage));
                maxScroll = (int) ((chartWidth - labelWidth) * (values[0].length - itemsPerPage) / (float) itemsPerPage);
            }

            pageWidth = (int) (viewWidth - labelWidth);

            bitmapEven = Bitmap.createBitmap(pageWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);
            bitmapOdd = Bitmap.createBitmap(pageWidth, (int) viewHeight, Bitmap.Config.ARGB_8888);


            // Fills the two page buffers with pages 0 and 1; if there is only one page, page 1 is
            // skipped and its buffer stays blank.
            drawGridPage(bitmapEven, 0);
            drawGridPage(bitmapOdd, 1);
        }


        if (drawBlockCount > 0) {
            if (bitmapEven != null) {
                drawBlocks(bitmapEven);
            }
            drawBlockCount = 0;
        }

        // A page is the chart width minus the label column; with 900 px pages, a scrollOffset of
        // -1000 gives page 1.
        int newPage = (int) Math.floor(Math.abs(scrollOffset) / (chartWidth - labelWidth));

        if (newPage != currentPage) {
            if (newPage > currentPage) {//向右翻页
                // Moving forward keeps newPage in its parity buffer and draws newPage+1 into the
                // other one, so the next page is ready as it slides in.
                if (newPage % 2 == 0) {
                    drawGridPage(bitmapOdd, newPage + 1);
                } else {
                    drawGridPage(bitmapEven, newPage + 1);
                }

            } else {//向左翻页
                // Moving back redraws newPage into its own parity buffer, because that buffer held
                // the page two positions ahead.
                if (newPage % 2 == 0) {
                    drawGridPage(bitmapEven, newPage);
                } else {
                    drawGridPage(bitmapOdd, newPage);
                }
            }
            currentPage = newPage;
        }

        if (bitmapEven != null) {
            if (currentPage % 2 == 0) {
                // The current page's buffer is drawn at its scrolled position and the other buffer
                // one page to the right. With offset -1000 on page 1, the odd buffer lands at
                // labelWidth-100 and the even one at labelWidth+800.
                canvas.drawBitmap(bitmapEven, labelWidth + scrollOffset + (currentPage * pageWidth), 0, null);
                canvas.drawBitmap(bitmapOdd, labelWidth + pageWidth + scrollOffset + (currentPage * pageWidth), 0, null);
            } else {
                canvas.drawBitmap(bitmapOdd, labelWidth + scrollOffset + (currentPage * pageWidth), 0, null);
                canvas.drawBitmap(bitmapEven, labelWidth + pageWidth + scrollOffset + (currentPage * pageWidth), 0, null);
            }

            paint.setColor(Color.WHITE);//设置颜色
            paint.setAlpha(255);

            // Paints the label column white over any page pixels that scrolled under it, then
            // overlays the Y labels.
            canvas.drawRect(0, 0, labelWidth, viewHeight, paint);

            canvas.drawBitmap(gridBitmap, 0, 0, paint);

        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the raw measure specs straight through, then clears the cached size so the next
        // onDraw measures the view again.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        //view在设置大小时，需要获取本身长宽才能进行下一步
        viewWidth = 0;
        viewHeight = 0;
        gridBitmap = null;
    }

    /**
     * @param i
     * @param count
     * @return
     * @Description: 给出X轴坐标
     */
    private float getColumnX(float i, int count) {
        if (pageCount > 1) {
            return 0 + ((chartWidth - labelWidth) * i / itemsPerPage);
        } else {
            return 0 + ((chartWidth - labelWidth) * (i + ((float) (itemsPerPage - count) / 2.0f)) / itemsPerPage);
        }
    }

    /**
     * @param y
     * @return
     * @Description: 寻找对应数值的Y轴坐标
     */
    private float valueToY(float y) {
        float h = chartBottom - (chartBottom - topMargin) * (y - axisMin) / (stepValue * ((float) (columnCount + extraColumns)));
        if (h < topMargin) {
            h = topMargin;
        } else if (h > chartBottom) {
            h = chartBottom;
        }
        return h;
    }


    /**
     * Ignores null input and leaves the chart unchanged. Otherwise it scans every non-null series
     * for the value range and flags a full rebuild on the next draw.
     */
    public void setData(float[][] values, String[] labels) {
        if (values != null) {
            niceMax = 0;
            decimalPlaces = 0;
            dataChanged = true;
            this.values = values;
            this.labels = labels;
            boolean first = true;
            for (int j = 0; j < this.values.length; j++) {
                if (first && this.values[j] != null && this.values[j].length > 0) {//第一个值作为初始最大、最小值
                    dataMax = this.values[j][0];
                    dataMin = this.values[j][0];
                    first = false;
                }
                for (int i = 0; this.values[j] != null && i < this.values[j].length; i++) {//比对最大，最小
                    if (this.values[j][i] > dataMax) {
                        dataMax = this.values[j][i];
                    } else if (this.values[j][i] < dataMin) {
                        dataMin = this.values[j][i];
                    }
                }
            }

        }
    }


    /**
     * The count is used once on the next onDraw, and only after the page buffers exist.
     */
    public void setDrawBlock(int count) {
        drawBlockCount = count;
    }

    public void setColumnParams(int columnCount, float decimalPlaces, int extraColumns, int itemsPerPage) {
        this.decimalPlaces = decimalPlaces;
        this.columnCount = columnCount;
        this.extraColumns = extraColumns;
        this.itemsPerPage = itemsPerPage;

    }


    /**
     * @param i
     * @return
     * @Description: 柱子颜色，奇偶交替
     */
    public int getColor(int i) {
        return i % 2 == 0 ? piller1Color : piller2Color;
    }


    /**
     * @param dp
     * @return
     * @Description: dp值的转换
     */
    private int dpToPx(float dp) {
        // Converts dp to pixels with the screen density, rounding to the nearest pixel.
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Only multi-page charts scroll, and touches on the label column are not handled.
        if (pageCount <= 1 || event.getX() < labelWidth) {
            return false;
        }

        // Keeps the parent from taking over the horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);

        //获取手势速度记录器对象
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        //采集手势记录
        velocityTracker.addMovement(event);

        //设置采集频率，及获取手势速度
        velocityTracker.computeCurrentVelocity(1000, 5000);

        //手势监听
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:    //初始点击
                flingDistance = 0;//最大移动的距离
                velocity = 0;//速度

                setBasePos(event.getX());

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // velocity was zeroed on the down event, so this is half the release speed.
                velocity = velocity + 0.5f * (velocityTracker.getXVelocity() - velocity);

                endDrag();

                break;
            case MotionEvent.ACTION_MOVE:
                setPos(event.getX());

                break;
        }

        return true;
    }

    public synchronized float getBasePos() {
        return basePos;
    }

    public synchronized void setBasePos(float pos) {
        basePos = pos;
    }


    /**
     * Adds the finger movement since the last event to scrollOffset only while scrolling is still
     * possible in that direction. It then stores the new position as the base for the next move.
     */
    public synchronized void setPos(float pos) {

        float basePos = getBasePos();

        if (pos - basePos > 0 && scrollOffset < 0) {
            scrollOffset = (pos - basePos) + scrollOffset;
        } else if (pos - basePos < 0 && scrollOffset > -maxScroll) {
            scrollOffset = (pos - basePos) + scrollOffset;
        }

        setBasePos(pos);
        invalidate();
    }


    /**
     * @Description: 手势释放
     */
    public void endDrag() {

        // Caps the fling so the scroll ends within 0..-maxScroll. At offset -200, a release speed
        // of 1000 gives 500, which is cut to 200.
        float scrollOffset = this.scrollOffset;
        flingDistance = velocity * 0.5f;


        //在边界上，限制移动距离
        if (flingDistance < 0 && flingDistance < -scrollOffset - maxScroll) {
            flingDistance = -scrollOffset - maxScroll;
        } else if (flingDistance > 0 && flingDistance > -scrollOffset) {
            flingDistance = -scrollOffset;
        }

        startFling();
    }

    final void startFling() {

        FlingState fs = new FlingState(this);

        FlingThread ft = new FlingThread(this, fs);
        ft.start();
    }

}
