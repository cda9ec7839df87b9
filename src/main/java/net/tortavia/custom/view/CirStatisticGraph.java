/*
 * Draws a blood-pressure dial: a grey outer track with a gradient arc for the systolic value, a
 * thicker grey inner track with a gradient arc for the diastolic value, and centred text with the
 * reading, unit, pulse and state. onMeasure derives the centre, radius and stroke width from the
 * measured size and rebuilds the paints, so onDraw depends on a measure pass having run first.
 * onDraw reads the bean stored by setBloodPressureBean on every frame; with no bean both arcs
 * sweep 0 degrees and every text string is empty. One ringPaint is reused for all shapes, so each
 * step resets its style, width, colour and shader.
 */
package net.tortavia.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.tortavia.app.ui.bean.BloodPressureBean;
import net.tortavia.app.ui.util.ActivityUtil;

/**
 * 自定义圆形统计图控件
 */
public class CirStatisticGraph extends View {

	private Center center = new Center();

	private Paint ringPaint;
	private float width;
	private float height;
	private float radius;
	private float ringSize;
	private float strokeWidth;
	private int fontSize;
	private Paint unitPaint;
	private Paint textPaint;
	private int defaultValue = 88;
	private BloodPressureBean bloodPressureBean = null;

	int[] startColors = { Color.argb(255,
		149, 223, 147), Color.argb(255, 106,
			218, 152)};

	int[] endColors = { Color.argb(255,
		253, 246, 120), Color.argb(255, 248,
			212, 92)};
	
	class Center {
		float centerX;
		float centerY;
	}

	public CirStatisticGraph(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public CirStatisticGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public CirStatisticGraph(Context context) {
		this(context, null);
	}

	private void initPaints() {
		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.argb(255, 116, 116, 116));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(0);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		unitPaint = new Paint();
		unitPaint.setColor(Color.argb(255, 116, 116, 116));
		unitPaint.setStyle(Paint.Style.FILL);
		unitPaint.setStrokeWidth(0);
		unitPaint.setTypeface(Typeface.DEFAULT_BOLD);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Geometry follows the measured size from getMeasuredWidth()/getMeasuredHeight().
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		center.centerX = width / 2;
		center.centerY = height / 2;
		// Ring sizes come from the height alone, while the centre uses both sides; a 300 px tall
		// view gives radius 100, ringSize 60 and strokeWidth 60/7 ≈ 8.57.
		radius = height * 1 / 3;
		ringSize = 60f;
		strokeWidth = ringSize / 7;
		// Rebuilds the paints so the stroke width computed just above is applied; when the
		// three-argument constructor called initPaints, strokeWidth was still 0.
		initPaints();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// With the 300 px example: bgRadius ≈ 100 + 30 − 4.29 = 125.71, the outer track radius
		// innBgRadius ≈ 153.71, and innRadius equals bgRadius.
		float bgRadius = radius + ringSize / 2 - strokeWidth / 2;
		float innBgRadius = bgRadius + 28;
		float innRadius = bgRadius;

		// 进度
		float systolicDensity = 0;
		float diastolicDensity = 0;
		if(bloodPressureBean != null) {
			float systolicData = Float.parseFloat(bloodPressureBean.getHighPressure());
			float diastolicData = Float.parseFloat(bloodPressureBean.getLowPressure());
			
			// Maps a reading onto degrees with 260 as a full turn: systolic 130 gives 180°,
			// diastolic 65 gives 90°. A sweep of 360 or more draws the whole oval, so readings at
			// or above 260 show a full ring. parseFloat throws if the bean's string is null or not
			// numeric.
			systolicDensity = systolicData / 260 * 360;
			diastolicDensity = diastolicData / 260 * 360;
		}
		//----------------------------------------------------------

		float left, top, right, botton;
		left = center.centerX - innBgRadius;
		top = center.centerY - innBgRadius;
		right = center.centerX + innBgRadius;
		botton = center.centerY + innBgRadius;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(Color.argb(255, 229, 229, 229));
		ringPaint.setShader(null);
		RectF oval = new RectF(left, top, right, botton);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// With null positions the two colours are spread evenly around the full circle starting at
		// the 3 o'clock direction, so the gradient's ends meet there rather than at the arc's
		// start.
		SweepGradient startSweepGradient = new SweepGradient(center.centerX,
				center.centerY, startColors, null);  
		ringPaint.setShader(startSweepGradient);
		// Starts at −90°, the top, and sweeps clockwise by the systolic angle.
		canvas.drawArc(oval, -90, systolicDensity, false, ringPaint);
		//---------------------------------------------------------
		//--------------------------------------
		//内部进度条
		float innerLeft, innerTop, innerRight, innerBotton;
		// The inner track lies one strokeWidth inside bgRadius, ≈ 117.14 px in the example, and is
		// drawn 30 px wide.
		innerLeft = center.centerX - innRadius + strokeWidth;
		innerTop = center.centerY - innRadius + strokeWidth;
		innerRight = center.centerX + innRadius - strokeWidth;
		innerBotton = center.centerY + innRadius - strokeWidth;
		ringPaint.setStrokeWidth(30);
		ringPaint.setColor(Color.argb(255, 229, 229, 229));
		// The shader must be cleared because the systolic gradient set above is still on the
		// shared paint, and a shader overrides the plain grey colour.
		ringPaint.setShader(null);
		RectF innerOval = new RectF(innerLeft, innerTop, innerRight, innerBotton);
		canvas.drawArc(innerOval, 0, 360, false, ringPaint);
		SweepGradient endSweepGradient = new SweepGradient(center.centerX,
				center.centerY, endColors, null);  
		ringPaint.setShader(endSweepGradient);
		// The diastolic arc starts at 90°, the bottom, and sweeps clockwise.
		canvas.drawArc(innerOval, 90, diastolicDensity, false, ringPaint);
		//中心圆
		ringPaint.setColor(Color.argb(0, 255, 255, 255));
		ringPaint.setStyle(Paint.Style.FILL);
		ringPaint.setStrokeWidth(0);
		ringPaint.setShader(null);
		
		RectF cenSquare = new RectF(center.centerX - innRadius + 4 * strokeWidth, center.centerY - innRadius + 4 * strokeWidth,
				center.centerX + innRadius - 4 * strokeWidth, center.centerY + innRadius - 4 * strokeWidth);
		canvas.drawArc(cenSquare, 0, 360, false, ringPaint);
		//--------------------------
		
		// 画文字
		// 基本参数
		String mId = "";
		String unitStr = "";
		String pulseValue = "";
		String level = "";
		
		if(bloodPressureBean != null) {
			// The reading is the raw strings joined by a slash, e.g. "130/85"; unit, pulse line
			// and state are filled only when a bean exists.
			mId = bloodPressureBean.getHighPressure() + "/" + bloodPressureBean.getLowPressure();
			
			unitStr = "mmHg";
			pulseValue = "心率" + bloodPressureBean.getPulse() + "bpm";
			level = bloodPressureBean.getState();
		}

		// 字号
		float textSize = ActivityUtil.spToPx(getContext(), 24);
		// 单位字号
		float unitSize = ActivityUtil.spToPx(getContext(), 14);
		// 底部字
		float footerSize = ActivityUtil.spToPx(getContext(), 16);
		
		// Sizes are set on every frame because the pulse and state text below switch textPaint to
		// the 16 sp footer size.
		textPaint.setTextSize(textSize);
		unitPaint.setTextSize(unitSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		
		float textWidth = textPaint.measureText(mId);
		float unitWidth = unitPaint.measureText(unitStr);
		int fontHeight = (int) (Math.ceil(fm.descent - fm.ascent));

		// Number and unit are centred as one run: the number starts at cx − (tw + uw)/2 and the
		// unit at cx + (tw − uw)/2, exactly where the number ends; with cx 200, tw 100 and uw 40
		// they cover 130–230 and 230–270. fontHeight / 2 is integer division.
		canvas.drawText(mId, center.centerX - (textWidth + unitWidth) / 2, center.centerY - fontHeight / 2 + 8, textPaint);
		canvas.drawText(unitStr, center.centerX + (textWidth - unitWidth) / 2, center.centerY - fontHeight / 2 + 8, unitPaint);

		// 画心率
		textPaint.setTextSize(footerSize);
		Paint.FontMetrics fm1 = textPaint.getFontMetrics();
		int fontHeight1 = (int) (Math.ceil(fm1.descent - fm1.ascent));
		
		float pulseValueWidth = textPaint.measureText(pulseValue);
		// The pulse baseline uses fontHeight from the 24 sp text, placing it half a main line
		// below the centre.
		canvas.drawText(pulseValue, center.centerX - pulseValueWidth / 2, center.centerY + fontHeight / 2 + 4, textPaint);

		// 画健康描述
		float levelWidth = textPaint.measureText(level);
		// The state line goes a further fontHeight1, one 16 sp line, below the main line's height.
		canvas.drawText(level, center.centerX - levelWidth / 2, center.centerY + fontHeight + fontHeight1, textPaint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (x > center.centerX - radius && x < center.centerX + radius && y > center.centerY - radius
				&& y < center.centerY + radius) {

		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only stores the bean; the dial shows it on the next onDraw, which this setter does not
	 * request.
	 */
	public void setBloodPressureBean(BloodPressureBean bloodPressureBean) {
		this.bloodPressureBean = bloodPressureBean;
	}

}
