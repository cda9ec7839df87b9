/*
 * Draws a step-count dial: a thin grey ring with a gap at 3 o'clock holding a figure icon, a thick
 * grey track with a gradient arc for steps against the target, and the step count, a fixed label
 * and distance/calorie text in the centre. onMeasure sets the centre and sizes and rebuilds the
 * paints, decoding the icon bitmap again each time; onDraw depends on that having run.
 * setMoliSportBean stores the data read on every frame; without it the arc sweeps 0 degrees and
 * only the label text shows.
 */
package net.tortavia.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zc.molihealth.R;

import net.tortavia.app.ui.bean.SportBean;
import net.tortavia.app.ui.util.ActivityUtil;

/**
 * 自定义圆形统计图控件
 */
public class SportCirStatisticGraph extends View {

	private Center center = new Center();

	private Paint ringPaint;
	private float width;
	private float height;
	private float radius;
	private float ringSize;
	private float strokeWidth;
	private Bitmap icon;
	private float iconWidth;
	private float iconHeight;
	private Paint textPaint;
	private int defaultValue = 88;
	private SportBean sportBean = null;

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

	public SportCirStatisticGraph(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public SportCirStatisticGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public SportCirStatisticGraph(Context context) {
		this(context, null);
	}

	private void initPaints() {
		ringPaint = new Paint();
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setAntiAlias(true);

		// Decodes the bitmap on every call, in the three-argument constructor and in each
		// onMeasure; its pixel size positions it in onDraw.
		icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sport_xiaoren);
		iconWidth = icon.getWidth();
		iconHeight = icon.getHeight();

		textPaint = new Paint();
		textPaint.setColor(Color.argb(255, 116, 116, 116));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(0);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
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

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float bgRadius = radius + ringSize / 2 - strokeWidth / 2;
		float innBgRadius = bgRadius + 28;
		// With a 300 px tall view the thin ring radius is ≈ 153.71, and the progress track, 14 px
		// further in than bgRadius, has radius ≈ 125.71 − 14 − 8.57 ≈ 103.14.
		float innRadius = bgRadius - 14;
		
		//---------------------------------
		String mid = "";
		String level = "";
		float per = 0;
		if(sportBean != null) {
			
			mid = sportBean.getSteps();
			level = sportBean.getDistance() + "km | " + sportBean.getCalories() + "kcal";
			
			// Fraction of the target as degrees: 5000 of 10000 steps gives 180°. Float.valueOf
			// throws on a null or non-numeric string; a target of "0" does not throw but yields
			// Infinity or NaN.
			per = Float.valueOf(sportBean.getSteps()) / Float.valueOf(sportBean.getTargetSteps()) * 360;
		}

		
		//----------------------------------------------------------
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(4);
		this.ringPaint.setColor(Color.argb(255, 211, 211, 211));
		this.ringPaint.setShader(null);
		RectF oval = new RectF(center.centerX - innBgRadius, center.centerY - innBgRadius, center.centerX + innBgRadius, center.centerY + innBgRadius);
		// Sweeps 10° to 350°, leaving a 20° gap centred on 0°, the 3 o'clock point.
		canvas.drawArc(oval, 10, 340, false, ringPaint);
		this.ringPaint.setStrokeWidth(30);
		this.ringPaint.setColor(Color.argb(255, 229, 229, 229));
		this.ringPaint.setShader(null);
		RectF oval1 = new RectF(center.centerX - innRadius + strokeWidth, center.centerY - innRadius + strokeWidth, 
				center.centerX + innRadius - strokeWidth, center.centerY + innRadius - strokeWidth);
		canvas.drawArc(oval1, 0, 360, false, ringPaint);
		SweepGradient startSweepGradient = new SweepGradient(center.centerX,
				center.centerY, endColors, null);  
		this.ringPaint.setShader(startSweepGradient);
		// Starts at the top (−90°) and sweeps clockwise, coloured by endColors.
		canvas.drawArc(oval1, -90, per, false, ringPaint);
		//画内部小圆
		this.ringPaint.setColor(Color.argb(0, 255, 255, 255));
		this.ringPaint.setStyle(Paint.Style.FILL);
		this.ringPaint.setStrokeWidth(0);
		this.ringPaint.setShader(null);
		RectF oval2 = new RectF(center.centerX - innRadius + 4 * strokeWidth, center.centerY - innRadius + 4 * strokeWidth,
				center.centerX + innRadius - 4 * strokeWidth, center.centerY + innRadius - 4 * strokeWidth);
		canvas.drawArc(oval2, 0, 360, false, ringPaint);
		
		// 画文字
		// 基本参数
		
		// 字号
		float textSize = ActivityUtil.spToPx(getContext(), 24);
		// 底部字
		float footerSize = ActivityUtil.spToPx(getContext(), 16);
		float levelSize = ActivityUtil.spToPx(getContext(), 12);
		textPaint.setTextSize(textSize);
		// The colour is reset each frame because the label and footer below switch the shared
		// textPaint to a lighter grey.
		textPaint.setColor(Color.argb(255, 117, 117, 117));
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int fontHeight = (int) (Math.ceil(fm.descent - fm.ascent));
		int h = fontHeight / 2;
		float textWidth = textPaint.measureText(mid);

		// h is half the 24 sp line height: the count's baseline is h below centre, the label's h +
		// 10 above, the footer's 2h + 10 below.
		canvas.drawText(mid, center.centerX - textWidth / 2, center.centerY + h, textPaint);

		textPaint.setTextSize(footerSize);
		textPaint.setColor(Color.argb(255, 139, 139, 139));
		float textWidth1 = textPaint.measureText("已完成步数");
		canvas.drawText("已完成步数", center.centerX - textWidth1 / 2, center.centerY - h - 10, textPaint);
		
		textPaint.setTextSize(levelSize);
		textPaint.setColor(Color.argb(255, 139, 139, 139));
		float textWidth2 = textPaint.measureText(level);
		canvas.drawText(level, center.centerX - textWidth2 / 2, center.centerY + h * 2 + 10, textPaint);

		// 画小人
		canvas.drawBitmap(icon, center.centerX + innBgRadius - iconWidth / 2, center.centerY - iconHeight / 2, null);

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
	public void setMoliSportBean(SportBean sportBean) {
		this.sportBean = sportBean;
	}

}
