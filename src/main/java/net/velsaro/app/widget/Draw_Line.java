/*
 * Draws a line chart of one or more data series on a banded, gridded plot. Callers pass y values
 * through the setValues overloads, with x positions given as fractions of the plot width, and
 * these calls record the data's overall minimum and maximum. setConfig sets the grid and setRange
 * sets the band limits. On each draw, prepare derives the y axis origin, step and label precision
 * from those extremes, and the plot margins from the view size. onDraw then paints bands, grid, X
 * labels, Y labels, title, series and reference line in that order, mapping data through scaleX
 * and valueToY.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.velsaro.app.util.ToastUtils;

/**
 * 折线
 */
public class Draw_Line extends View {
	//是否显示调试信息
	public boolean debug = true;
	private Context context;

	/**
	 * Shared by bands, grid, labels, title and series lines, so settings carry from one step to
	 * the next; the series lines keep the stroke width of 2 set for the grid.
	 */
	private Paint textPaint;
	private Paint pointPaint;
	private int labelColor;
	private int rangeColor;//上限以上区域颜色
	private int lowBandColor;//下限以下区域颜色
	private int highBandColor;//上下限之间区域颜色
	private int gridColor;
	// 内容区域的左、上、右、下边界坐标
	private float plotLeft, plotTop, plotRight, plotBottom;

	private String title;

	/**
	 * values[i][j] is drawn at x position xValues[i][j], a fraction of the plot width from 0 to 1
	 * as scaleX expects.
	 */
	private float[][] values, xValues;

	// Y轴参考线的值
	private float referenceValue;

	// 图表上下限范围
	private float rangeMin = -1.0f, rangeMax = -1.0f;
	// 每一个区间所表示的数据值大小
	private float xStep = 5.0f, yStep = 1.0f;

	// X轴起点值和Y轴起点值
	private float xMin = 0.0f, yMin = 0.0f;

	// 主分割线个数（平均分割）
	private int xDivisions = 6, yDivisions = 6;

	// 额外的无标签分割个数
	private int xSubdivisions = 1, ySubdivisions = 0;

	// 数据集中的最大值和最小值
	private float valueMax = -1.0f, valueMin = -1.0f;
	// 中间值
	private float valueCenter = 0.0f;
	// 标签格式化样式 ：如保留整数（0），一位小数（1），两位小数（2）
	private float decimals = 0.0f;

	// 画布宽
	private float width = -1.0f;
	// 画布高
	private float height = -1.0f;

	// 数据点半径（像素）
	private float pointOuterRadius;
	/**
	 * The white centre of each point has radius pointOuterRadius minus this value, so this is the
	 * thickness of the coloured ring.
	 */
	private float pointInnerRadius;

	public Draw_Line(Context context) {
		super(context);
		this.context = context;
	}

	public Draw_Line(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Runs at the start of every onDraw. The axis block reruns only while valueCenter is zero or
	 * less, which setConfig arranges; setValues does not reset it, so new data is drawn against
	 * the previously derived axis until setConfig is called again. The margin block reruns only
	 * after onMeasure zeroes width.
	 */
	private void prepare() {
		if (debug)
			ToastUtils.log("setParam ", "");
		//初始化工具
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			pointPaint = new Paint();
			pointPaint.setAntiAlias(true);
			pointPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			//颜色初始化
			labelColor = 0xff999999;
			rangeColor = 0xfff2e2e9;
			lowBandColor = 0xfff9e9f0;
			highBandColor = 0xfffff0f5;
			gridColor = 0xffe0e0e0;
		}
		// 各个坐标轴设置
		if (valueCenter <= 0) {
			// 计算中间值
			valueCenter = (valueMax + valueMin) / 2;
			// A negative centre skips the derivation and leaves yMin and yStep as they were.
			if (valueCenter >= 0) {
				// 取得其位于10的幂级
				int mPow = getExponent(valueCenter);
				// 取得数据逻辑判断基数
				float t = (float) Math.pow(10, (mPow - decimals) - 1);
				if (debug)
					ToastUtils.log("==0", decimals + " "
									+ Math.pow(10, -2) + " ");
				if (debug)
					ToastUtils.log("==1", valueCenter + " "
							+ mPow + " ");
				// decimals is both read and overwritten. An input precision d gives t =
				// 10^(mPow-d-1) and label digits max(0, d+1-mPow); with d 0 and valueCenter 100,
				// mPow is 2, t is 10 and decimals stays 0.
				decimals = -((mPow - decimals) - 1);
				if (decimals < 0)
					decimals = 0;// 如果decimals为负数，重置为0。
				if (debug)
					ToastUtils.log("==2", decimals + " " + t + " ");
				// 中心值调整
				valueCenter = (float) Math.ceil(valueCenter / t) * t;
				// valueCenter is now rounded up to a multiple of t; md, its distance above the
				// data minimum, picks one of three layouts.
				float md = valueCenter - valueMin;
				if (debug)
					ToastUtils.log("==2", valueCenter + " " + md + " ");
				// Minimum far below the centre: the axis starts at 0 and covers twice the centre,
				// rounded up to whole t per division. Centre 100, minimum 10, t 10, six divisions:
				// ceil(200/60) = 4, tmpYStep 240, yStep 40.
				if (md > valueCenter / 2) {// 如果中心越过最小值过多，偏向0
					float tmpYStep = (int) Math.ceil(valueCenter * 2
							/ (yDivisions * t))
							* (t * yDivisions);
					yMin = 0;
					yStep = tmpYStep / yDivisions;
					if (debug)
						ToastUtils.log("==011", tmpYStep + " "
								+ yStep + " ");
				} else if (md < t * yDivisions / 2) {
					// 如果最小值超越中心较多，偏向最小值
					yMin = valueCenter - (int) Math.ceil(yDivisions / 2) * t;
					// Data close to the centre: one t per division, starting half the divisions
					// below the centre, never below 0. Centre 100, minimum 95, t 10: md 5 < 30, so
					// yMin 70, yStep 10.
					yStep = t;
					if (yMin < 0)
						yMin = 0;
					if (debug)
						ToastUtils.log("==012", yMin + " " + yStep + " ");
				} else {
					// 两者均衡，yMin = vMid - t * nd / 2
					int nd = (int) Math.ceil(md / t);
					// Otherwise the step is the whole multiple of t that fits twice the
					// centre-to-minimum gap into all divisions, centred on valueCenter. Centre
					// 100, minimum 60: nd 4, yStep 10·ceil(8/6) = 20, yMin 40, axis 40 to 160.
					yStep = t * (int) Math.ceil(nd * 2.0f / yDivisions);
					if (debug)
						ToastUtils.log("==0131", nd + " " + yStep + " ");
					yMin = valueCenter - yDivisions * yStep / 2;
					if (debug)
						ToastUtils.log("==0131", valueCenter + " "
								+ yDivisions + " " + yMin + " ");
				}
			}
		}
		// 画布大小
		if (width <= 0) {
			// 获取视图大小
			this.width = this.getWidth();
			this.height = this.getHeight();
			// 作为基准文本大小
			Rect bounds = new Rect();
			// The widest Y label is estimated from the axis span, yStep times all divisions,
			// without yMin or formatting; its bounds at 10dp size the margins.
			String mString = String.valueOf(yStep	* (yDivisions + ySubdivisions));
			textPaint.setTextSize(dpToPx(10));
			textPaint.getTextBounds(mString, 0, mString.length(), bounds);
			// The left margin is 1.6 label widths and the top margin 0.8 label heights. The bottom
			// keeps three label heights for the X labels and title, and the right edge sits 10 px
			// in.
			plotLeft = (bounds.width() * 1.6f);
			plotTop =  (bounds.height() * 0.8f);
			// 左边距至少为画布宽度的10%
			if(plotLeft  <  width * 0.1f){
				plotLeft = (width * 0.1f);
			}
			plotBottom = this.height - (bounds.height() * 3.0f);
			plotRight = this.width - 10;
			// At 1000 px wide the outer radius is 5 and the inner 2, so the white centre has
			// radius 3.
			pointOuterRadius = this.width / 200f;
			pointInnerRadius = this.width / 500f;
		}
	}

	// 得到一个浮点型数值的基数
	public int getExponent(float num) {
		// Returns p such that num / 10^p lies in [0.3333, 3.333): 100 gives 2, 2 gives 0, 0.2
		// gives -1. Zero or negative input returns 1 without looping.
		int p = 0;
		if (debug)
			ToastUtils.log("getBit", "###" + num);
		if (num < 3.333f) {
			p = 1;
			while (num < 3.333f && num > 0) {
				num *= 10;
				p--;
			}
		} else {
			while (num >= 3.333f) {
				num *= 0.1f;
				p++;
			}
		}
		return p;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (debug)
			ToastUtils.log("onDraw", "#############");
		if (debug)
			ToastUtils.log("onDraw vMid", valueCenter + " "
					+ decimals + " ");
		// prepare fills in the paints, axis and margins that every step below reads, so it must
		// run before any drawing.
		prepare();

		if (values != null && values[0] != null)
			ToastUtils.log("value[0][0]", values[0][0] + " ");
		if (debug)
			ToastUtils.log("onDraw yMin", yMin + " " + yStep + " ");
		if (debug)
			ToastUtils.log("onDraw vMin mCount ", valueMin + " " + valueMax
					+ " ");
		if (debug)
			ToastUtils.log("onDraw width", width + " " + height + " ");
		if (debug)
			ToastUtils.log("onDraw startXY", plotLeft + " " + plotTop + " ");
		if (debug)
			ToastUtils.log("onDraw endXY", plotRight + " " + plotBottom + " ");
		if (debug)
			ToastUtils.log("onDraw yStep", " " + yStep + " ");
		if (debug)
			ToastUtils.log("onDraw rMin", rangeMax + " " + rangeMin + " ");

		// 渲染范围色带
		textPaint.setStyle(Style.FILL);
		// Band limits are data values and are passed to valueToY as offsets from yMin. A lower
		// limit at or below yMin is replaced by yMin so the middle band reaches the bottom. The
		// replaced values are this draw's own, so the fields keep the limits that were set.
		float rangeMin = this.rangeMin, rangeMax = this.rangeMax;
		if (rangeMin > yMin) {
			textPaint.setColor(lowBandColor);
			canvas.drawRect(plotLeft, this.valueToY(rangeMin - yMin),
					plotRight, plotBottom, textPaint);
		}else{
			rangeMin = yMin;
		}
		// The band above the upper limit is drawn only for a positive limit below the axis top.
		// Otherwise, as with the -1 that setConfig leaves, the middle band reaches the top.
		if (rangeMax > 0 && rangeMax < (yMin + yStep * (yDivisions + ySubdivisions))) {
			textPaint.setColor(rangeColor);
			canvas.drawRect(plotLeft, plotTop,
					plotRight, valueToY(rangeMax - yMin), textPaint);
		}else{
			rangeMax = yMin + yStep * (yDivisions + ySubdivisions);
		}
		textPaint.setColor(highBandColor);
		canvas.drawRect(plotLeft, this.valueToY(rangeMax - yMin),
				plotRight, valueToY(rangeMin - yMin), textPaint);

		// 渲染区域分割线
		textPaint.setStyle(Style.FILL);
		textPaint.setColor(gridColor);
		textPaint.setStrokeWidth(2);
		// There are xDivisions + xSubdivisions + 1 vertical lines, so both plot edges get one; the
		// horizontal lines likewise run from yMin to the axis top.
		for (int i = 0; i < xDivisions + xSubdivisions + 1; i++) {
			float x = this.scaleX(1f * i / (xDivisions + xSubdivisions));
			canvas.drawLine(x, plotTop, x, plotBottom, textPaint);
		}
		for (int i = 0; i < yDivisions + ySubdivisions + 1; i++) {
			float y = valueToY(i * yStep);
			canvas.drawLine(plotLeft, y, plotRight, y, textPaint);
		}

		// 渲染X轴
		if (debug)
			ToastUtils.log("onDraw x", " ");
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(dpToPx(10));
		textPaint.setColor(labelColor);
		textPaint.setTextAlign(Align.CENTER);
		String str = "%." + 0 + "f";//数值只取整数
		float yStart = plotBottom;
		float yExt = yStart + (height - plotBottom) * 0.6f;
		for (int i = 1; i < xDivisions + 1; i++) {
			float x = scaleX(1f * i / (xDivisions + xSubdivisions));
			canvas.drawText(String.format(str, xMin + xStep * i), x, yExt, textPaint);
		}

		// 渲染Y轴
		if (debug)
			ToastUtils.log("onDraw y", " ");
		textPaint.setStyle(Style.FILL);
		textPaint.setTextSize(dpToPx(10));
		textPaint.setColor(labelColor);
		textPaint.setTextAlign(Align.RIGHT);
		float xExt = plotLeft*1.35f/1.6f;//为了让Y轴上的文字居右并且与数轴不要重合
		// Labels use the number of fraction digits derived in prepare. Adding plotTop·0.8, which
		// is 0.64 label heights, lowers each baseline below its grid line.
		for (int i = 0; i < yDivisions + ySubdivisions + 1; i++) {
			float y = valueToY(i * yStep );
			canvas.drawText(String.format("%." + (int) decimals + "f", yMin
					+ i * yStep), xExt, y + plotTop*0.8f, textPaint);
		}

		// 在左下角绘制Y轴标题
		if (debug)
			ToastUtils.log("onDraw z", " ");
		// The title is right-aligned to end at plotLeft, on the X labels' baseline, and keeps the
		// label colour set for the Y labels.
		if (this.title != null) {
			textPaint.setStyle(Style.FILL);
			textPaint.setTextSize(dpToPx(11));
			textPaint.setTextAlign(Align.RIGHT);
			float _yStart = plotBottom;
			float _yExt = _yStart + (height - plotBottom) * 0.6f;
			canvas.drawText(this.title, plotLeft, _yExt, textPaint);
		}

		// 渲染数值
		if (values != null) {
			if (debug)
				ToastUtils.log("onDraw v", " ");
			textPaint.setStyle(Style.FILL);
			textPaint.setTextSize(dpToPx(10));
			textPaint.setTextAlign(Align.CENTER);
			pointPaint.setStyle(Style.FILL);
			float lastX, lastY, Y;
			// Each series needs an xValues row at least as long as its values row. Points outside
			// the axis are pinned to its edges by valueToY, and the lines are drawn before the
			// dots so the dots cover the joints.
			for (int i = 0; i < values.length; i++) {//逐组绘制数据
				if (values[i] != null) {
					textPaint.setColor(getSeriesColor(i));
					lastX = scaleX(xValues[i][0]);
					lastY = valueToY(values[i][0] - yMin);

					for (int j = 1; j < values[i].length; j++) {//绘制直线
						float x = scaleX(xValues[i][j]);
						Y = valueToY(values[i][j] - yMin);

						canvas.drawLine(lastX, lastY, x, Y, textPaint);
						lastX = x;
						lastY = Y;
					}
					for (int j = 0; j < values[i].length; j++) {//绘制点
						float x = scaleX(xValues[i][j]);
						Y = valueToY(values[i][j] - yMin);
						pointPaint.setAlpha(120);
						pointPaint.setColor(getSeriesColor(i));
						// A disc in the series colour, then a smaller white disc on top, leaves a
						// ring.
						canvas.drawCircle(x, Y, pointOuterRadius, pointPaint);
						pointPaint.setAlpha(0xff);
						pointPaint.setColor(0xffffffff);
						canvas.drawCircle(x, Y,pointOuterRadius-pointInnerRadius,pointPaint);
					}
				}
			}
		}

		// 渲染参考线
		if (referenceValue > 0) {
			// The line runs from the left edge to the last labelled X position.
			textPaint.setColor(0xffc279b2);
			float startX = plotLeft;
			float Y = valueToY(referenceValue);
			canvas.drawLine(startX, Y,
					scaleX(1f * xDivisions / (xDivisions + xSubdivisions)), Y,
					textPaint);
		}
		if (debug)
			ToastUtils.log("onDraw over!", " ");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		// Zeroing width makes the next prepare re-read the view size and recompute the margins and
		// point radii.
		width = 0;
	}

	// 铺设X轴
	private float scaleX(float num) { // 0 - 1
		// 0 - 1 * 300 = ?, 0 - 300, setting up the scale of X
		return plotLeft + (plotRight - plotLeft) * num;
	}

	// Used to generate result height in pixel, clamped to the plot area
	private float valueToY(float value) {
		// Takes an offset above yMin: 0 maps to plotBottom and yStep·(yDivisions+ySubdivisions)
		// maps to plotTop. With plotTop 20, plotBottom 420, yStep 20 and six divisions, offset 60
		// gives 420 - 400·60/120 = 220.
		float yTmp = plotBottom
				- (plotBottom - plotTop) * (value)
				/ (yStep * (yDivisions + ySubdivisions));
		if (yTmp < plotTop) {
			yTmp = plotTop;
		} else if (yTmp > plotBottom) {
			yTmp = plotBottom;
		}
		return yTmp;
	}

	public void setValues(float[][] values, float[][] xValues) {
		if (values != null) {
			// xValues must be non-null when values is, since its length is read. On a length
			// mismatch the call is only logged and the previous data stays.
			if (values.length != xValues.length) {
				if (debug)
					ToastUtils.log("fvalue长度不一致", (values.length + " " + xValues.length));
			} else {
				//参数赋值
				this.values = values;
				this.xValues = xValues;

				// 找出最大值最小值
				boolean first = true;
				// The first element of the first non-empty row seeds both extremes, and the scan
				// then widens them. If every row is null or empty, the previous extremes remain.
				for (int i = 0; i < this.values.length; i++) {
					if (first && this.values[i] != null && this.values[i].length > 0) {
						this.valueMax = this.values[i][0];
						this.valueMin = this.values[i][0];
						first = false;
					}
					for (int j = 0; this.values[i] != null && j < this.values[i].length; j++) {
						if(this.values[i][j] >this.valueMax){
							this.valueMax = this.values[i][j];
						}else if(this.values[i][j] < this.valueMin){
							this.valueMin = this.values[i][j];
						}
					}
				}
			}
		}
	}

	/** 几条曲线共用一组横坐标, 同 setValues */
	public void setLines(float[][] values, float[] xValues) {
		setValues(values, xValues);
	}

	public void setValues(float[][] values, float[] xValues) {
		// Every row shares the same x array; values must be non-null.
		float[][] xValuesList = new float[values.length][];
		for (int i = 0; i < values.length; i++) {
			xValuesList[i] = xValues;
		}
		this.setValues(values, xValuesList);
	}

	public void setValues(float[] values, float[] xValues) {
		float[][] _fval = new float[1][];
		float[][] _xval = new float[1][];
		_fval[0] = values;
		_xval[0] = xValues;
		this.setValues(_fval, _xval);
	}

	public void setConfig(int xStep, int xDivisions, int yDivisions,float decimals,int xSubdivisions,int ySubdivisions) {
		this.xStep = xStep;
		this.xMin = 0;
		this.xDivisions = xDivisions;
		// A zero centre makes the next draw rederive the y axis, with decimals as the starting
		// precision that prepare then adjusts. Limits of -1 mean no low or high band.
		this.valueCenter = 0;
		this.decimals = decimals;

		this.yDivisions = yDivisions;
		this.xSubdivisions = xSubdivisions;
		this.ySubdivisions = ySubdivisions;
		this.rangeMin = -1F;
		this.rangeMax = -1F;
	}

	public void setRange(float Min,float Max) {
		this.rangeMin = Min;
		this.rangeMax = Max;
	}

	public void setText(String title) {
		if (title != null) {
			// A null title is ignored, so this method cannot clear the title.
			if (this.title != null) {
				this.title = null;
			}
			this.title = title;
		}
	}

	// 根据数据序号获取当前绘制点的颜色
	public int getSeriesColor(int i) {
		// Even-indexed series get the first colour and odd ones the second.
		if (i % 2 == 0) {
			return 0xfffbacad;
		} else {
			return 0xffc279b2;
		}
	}
	private int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 gives 28.
		return (int) (dp * density + 0.5f);
	}

}
