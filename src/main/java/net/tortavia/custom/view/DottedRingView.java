/*
 * Draws a blood-sugar gauge: a ring of short radial ticks, a grey progress track with a gradient
 * arc for the reading, and the value, unit and state text in the middle. onMeasure derives the
 * centre and sizes from the measured view and rebuilds the paints; onDraw then calls drawDots for
 * the tick ring before the progress arc and text. The reading comes from the bean given to
 * setBloodSugarBean and is read again on every frame; with none, the arc sweeps 0 degrees and the
 * text is empty.
 */
package net.tortavia.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import net.tortavia.app.ui.bean.BloodSugarBean;
import net.tortavia.app.ui.util.ActivityUtil;

/**
 * 自定义圆形统计图控件
 */
public class DottedRingView extends View {

	private Paint ringPaint;
	private Paint progressPaint;
	private float width;
	private float height;
	private float radius;
	private float ringSize;
	private float strokeWidth;
	private Shader shader;
	private Paint textPaint;
	private Paint unitPaint;
	private BloodSugarBean bloodSugarBean;
	private Center center = new Center();
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();

	class Center {
		float centerX;
		float centerY;
	}

	/**
	 * Six tick colours, spread evenly around the circle from the 3 o'clock direction by the sweep
	 * gradient in drawDots.
	 */
	int[] startColors = { Color.argb(255,	9, 246, 140),
								Color.argb(255,	176, 244, 75),
								Color.argb(255,	232, 221, 48),
								Color.argb(255,	241, 202, 46),
								Color.argb(255,	255, 144, 47),
								Color.argb(255,	255, 100, 51)
	 						};

	int[] endColors = { Color.argb(255,	166, 219, 64), 
								Color.argb(255, 106,
			214, 80)};

	public DottedRingView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public DottedRingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public DottedRingView(Context context) {
		this(context, null);
	}

	private void initPaints() {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		dotPaint.setShader(shader);
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(2f);

		ringPaint = new Paint();
		// 透明
		ringPaint.setColor(Color.argb(0, 20, 167, 221));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringSize);
		ringPaint.setAntiAlias(true);

		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setAntiAlias(true);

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
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		center.centerX = width / 2;
		center.centerY = height / 2;
		radius = height * 1 / 3;
		ringSize = 60f;
		strokeWidth = ringSize / 7;

		initPaints();
	}

	/**
	 * Draws one tick every 5 degrees from start up to but excluding end, each a line between the
	 * two radii along that angle; angles run clockwise from 3 o'clock because canvas y grows
	 * downward. For −90 to 270 that is 72 ticks.
	 */
	public void drawDots(Canvas canvas, float cx, float cy, float inRadius, float outRadius,
			int start, int end, Paint paint) {
		Path p = new Path();
		SweepGradient startSweepGradient = new SweepGradient(center.centerX,
				center.centerY, startColors, null);  
		p.moveTo(cx, cy);
		for (int i = start; i < end; i += 5) {
			float cos = (float) Math.cos(i * Math.PI / 180);
			float sin = (float) Math.sin(i * Math.PI / 180);
			float ox = cx + outRadius * cos;
			float oy = cy + outRadius * sin;
			float ix = cx + inRadius * cos;
			float iy = cy + inRadius * sin;
			// Matches angles that are multiples of 30 (4i a multiple of 120): −90, −60 … 240, 12
			// of the 72. Java's % keeps the dividend's sign and −360 % 120 is 0, so negative
			// multiples match too. These ticks are plain grey and moved 2 px outward at the
			// outRadius end and 2 px inward at the inRadius end.
			if((4*i) % 120==0){
				paint.setColor(Color.argb(255, 116, 116, 116));
				paint.setShader(null);
				ox = cx + (outRadius+2) * cos;
				oy = cy + (outRadius+2) * sin;
				ix = cx + (inRadius-2) * cos;
				iy = cy + (inRadius-2) * sin;
			}else{
				// The gradient is set again for each regular tick because a grey major tick clears
				// the shader on the same paint.
				paint.setShader(startSweepGradient);
			}
			canvas.drawLine(ix, iy, ox, oy, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = dotPaint;
		// With a 300 px tall view, bgRadius ≈ 125.71 and the progress track radius is ≈ 117.14
		// with a 30 px stroke.
		float bgRadius = radius + ringSize / 2 - strokeWidth / 2;
		float outBgRadius = bgRadius + 28;
		// These bound the tick ring, but drawDots receives outBgRadius as its inRadius, so a
		// regular tick spans bgRadius + 18 to + 28 and a major one bgRadius + 20 to + 26, 2 px
		// shorter at each end.
		float innBgRadius = bgRadius + 18;
		float innRadius = bgRadius;
		// ----------------------------------------
		// 进度数据
		float density = 0;
		if(bloodSugarBean != null) {
			float data = Float.parseFloat(bloodSugarBean.getValue());
			// 34 mmol/L maps to a full turn: 8.5 gives 90°, 17 gives 180°. parseFloat throws on a
			// null or non-numeric value.
			density = data / 34 * 360;
		}

		// 画圆点
		drawDots(canvas, center.centerX, center.centerY,
				outBgRadius, innBgRadius, -90, 270, paint);
		
		//进度条-----------------------------------------------
		float left, top, right, botton;
		left = center.centerX - innRadius + strokeWidth;
		top = center.centerY - innRadius + strokeWidth;
		right = center.centerX + innRadius - strokeWidth;
		botton = center.centerY + innRadius - strokeWidth;
		progressPaint.setStrokeWidth(30);
		progressPaint.setColor(Color.argb(255, 229, 229, 229));
		RectF oval = new RectF(left, top, right, botton);
		canvas.drawArc(oval, 0, 360, false, progressPaint);
		SweepGradient sweepGradient = new SweepGradient(center.centerX,
				center.centerY, endColors, null);  
		progressPaint.setShader(sweepGradient);
		// The arc starts at 90°, the bottom, and sweeps clockwise by density.
		canvas.drawArc(oval, 90, density, false, progressPaint);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		//中心圆
		progressPaint.setColor(Color.argb(0, 255, 255, 255));
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setStrokeWidth(0);
		progressPaint.setShader(null);
		RectF cenSquare = new RectF(center.centerX - innRadius + 4 * strokeWidth, center.centerY - innRadius + 4 * strokeWidth,
				center.centerX + innRadius - 4 * strokeWidth, center.centerY + innRadius - 4 * strokeWidth);
		canvas.drawArc(cenSquare, 0, 360, false, progressPaint);
		//----------------------------------------
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);

		// 画文字
		// 基本参数
		String mid = "";
		String unitStr = "";
		String level = "";
		
		if(bloodSugarBean != null) {
			unitStr = "mmol/L";
			mid = bloodSugarBean.getValue();
			level = bloodSugarBean.getState();
		}

		// 字号
		float textSize = ActivityUtil.spToPx(getContext(), 24);
		// 单位字号
		float unitSize = ActivityUtil.spToPx(getContext(), 14);
		// 底部字
		float footerSize = ActivityUtil.spToPx(getContext(), 16);
		
		textPaint.setTextSize(textSize);
		unitPaint.setTextSize(unitSize);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int fontHeight = (int) (Math.ceil(fm.descent - fm.ascent));
		
		float textWidth = textPaint.measureText(mid);
		float unitWidth = unitPaint.measureText(unitStr);

		// fontHeight is measured at 24 sp before the footer size is applied; value and unit share
		// the baseline cy − fontHeight/3 and are centred as one run, the unit starting where the
		// number ends.
		canvas.drawText(mid, center.centerX - (textWidth + unitWidth) / 2, center.centerY - fontHeight / 3, textPaint);
		canvas.drawText(unitStr, center.centerX + (textWidth - unitWidth) / 2, center.centerY - fontHeight / 3, unitPaint);

		// 画健康描述
		textPaint.setTextSize(footerSize);
		float levelWidth = textPaint.measureText(level);
		// The state line sits one 24 sp line height below the value's baseline, drawn at 16 sp.
		canvas.drawText(level, center.centerX - levelWidth / 2, center.centerY + fontHeight - fontHeight / 3, textPaint);

	}

	/**
	 * Only stores the bean; the gauge shows it on the next onDraw, which this setter does not
	 * request.
	 */
	public void setBloodSugarBean(BloodSugarBean bloodSugarBean) {
		this.bloodSugarBean = bloodSugarBean;
	}

}
