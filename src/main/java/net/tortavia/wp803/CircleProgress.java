/*
 * Draws a circular progress gauge made of a shaded disc, a grey ring with an orange arc sweeping
 * clockwise from the top, and three centred lines of text. onMeasure derives a square arc box from
 * the measured size. onDraw lazily builds the paints, and drawProgress then paints the layers from
 * the outside in, shrinking one shared oval at each step. Setters store their values;
 * setBkgndColor and setPos redraw at once, the text setters only when asked, and setRange never. A
 * finished tap (ACTION_UP) is reported through the view's own callback interface.
 */
package net.tortavia.wp803;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleProgress extends View {
    // 背景颜色
    int backgroundColor = Color.WHITE;
    
	private int viewHeight = 500;
	private int viewWidth  = 400;
	private int arcLeft   = 25;
	private int arcTop    = 25;
	private int arcRight  = 325;
	private int arcBottom = 325;
	
	private int rangeMax = 360;
	private int rangeMin = 0;
	private int progress = 180;
	
	private Context context;
	
	Paint bgPaint = null;
	private Paint trackPaint    = null;
	private Paint progressPaint = null;
	private Paint mainTextPaint = null;
	private Paint statusTextPaint = null;
	private Paint unitTextPaint   = null;

	// 三行圆内文字显示内容
	private String mainText;
	private String statusText;
	private String unitText;

    // 点击回调
    public interface CircleClickCallback {
        void onClick();
    }
    /**
     * Set through the overload below, which takes this view's own interface; onTouchEvent invokes
     * it on ACTION_UP only when it is non-null.
     */
    CircleClickCallback clickCallback = null;
    
    // 注册点击回调
    public void setOnClickListener(CircleClickCallback cb) {
    	clickCallback = cb;
    }
    
	public CircleProgress(Context context) {
		super(context);
		
		this.context = context;

		initTexts();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		this.context = context;

		initTexts();
	}
	
	/**
	 * Public and run by both constructors, so placeholder strings exist before the first draw;
	 * callers replace them with the setters.
	 */
	public void initTexts() {
	    mainText = "5000";
	    statusText = "已完成50%";
	    unitText = "步";
	}

	// 设置背景颜色
	public void setBkgndColor(int color) {
	    backgroundColor = color;
	    invalidate();
	}
	
	/**
	 * Only stores the bounds, and nothing is redrawn until invalidate runs, for instance via
	 * setPos. The sweep divides by rangeMax - rangeMin, so the two must differ.
	 */
	public void setRange(int min, int max) {
		rangeMin = min;
		rangeMax = max;
	}
	
	public void setPos(int pos) {
		progress = pos;
		invalidate();
	}
	
	/**
	 * Passing false lets a caller update several texts and trigger one redraw on the last call.
	 */
	public void setMainText(String text, boolean refresh) {
	    mainText = text;
	    if (refresh) {
	        invalidate();
	    }
	}
	
	public void setStatusText(String text, boolean refresh) {
	    statusText = text;
	    if (refresh) {
	        invalidate();
	    }
	}

	public void setUnitText(String text, boolean refresh) {
	    unitText = text;
	    if (refresh) {
	        invalidate();
	    }
	}
	
	/**
	 * Runs on every onDraw; the null checks make each Paint get built and styled once, on the
	 * first draw, and then reused.
	 */
	private void initPaints() {
		if (trackPaint == null) {
			trackPaint = new Paint();
			trackPaint.setAntiAlias(true);
			trackPaint.setColor(0xffeeeeee);
			trackPaint.setStrokeWidth(50.0f);
			trackPaint.setStyle(Paint.Style.STROKE);
		}
		if (progressPaint == null) {
			progressPaint = new Paint();
			progressPaint.setAntiAlias(true);
			progressPaint.setColor(0xffff5500);
			progressPaint.setStrokeWidth(50.0f);
			progressPaint.setStyle(Paint.Style.STROKE);
		}
		if (bgPaint == null) {
			bgPaint = new Paint();
			bgPaint.setAntiAlias(true);
		}
		if (mainTextPaint == null) {
			mainTextPaint = new Paint();
			mainTextPaint.setStyle(Paint.Style.FILL);
			mainTextPaint.setTextAlign(Paint.Align.CENTER);
			mainTextPaint.setAntiAlias(true);
			mainTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mainTextPaint.setTextSize(72.0f);
			mainTextPaint.setColor(0xffea6a06);
		}
		if (statusTextPaint == null) {
		    statusTextPaint = new Paint();
		    statusTextPaint.setStyle(Paint.Style.FILL);
		    statusTextPaint.setTextAlign(Paint.Align.CENTER);
		    statusTextPaint.setAntiAlias(true);
		    statusTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		    statusTextPaint.setTextSize(28.0f);
		    statusTextPaint.setColor(0xff666666);
		}
        if (unitTextPaint == null) {
            unitTextPaint = new Paint();
            unitTextPaint.setStyle(Paint.Style.FILL);
            unitTextPaint.setTextAlign(Paint.Align.CENTER);
            unitTextPaint.setAntiAlias(true);
            unitTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            unitTextPaint.setTextSize(28.0f);
            unitTextPaint.setColor(0xff555555);
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = resolveHeight(heightMeasureSpec);
		int w = resolveWidth(widthMeasureSpec);
		setMeasuredDimension(w, h); 
		// The square side is 50 px less than the smaller dimension, and the box is centred.
		// Example: 400 x 500 gives sz 350, arcLeft 25, arcTop 75, arcRight 375, arcBottom 425.
		int sz = Math.min(w, h) - 50;

		this.viewWidth  = w;
		this.viewHeight = h;
		this.arcLeft    = (viewWidth - sz)/2;
		this.arcTop     = (viewHeight - sz)/2;
		this.arcRight   = arcLeft + sz;
		this.arcBottom  = arcTop + sz;
	}
	
	/**
	 * AT_MOST and EXACTLY both take the offered size, so wrap_content fills the available space;
	 * an UNSPECIFIED spec falls back to 200 px.
	 */
	private int resolveHeight(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int height = 200;
		switch (mode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:  
				height = size;  
				break;
			default:
				break;
		}
		return height;
	}
	
	private int resolveWidth(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int width = 200;
		switch (mode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:  
				width = size;  
				break;
			default:
				break;
		}
		return width;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 初始化Paint
		initPaints();
		
		// 绘制进度圆弧
		drawProgress(canvas);
	}
	
	private void drawProgress(Canvas canvas) {
		RectF oval = new RectF();
		oval.left   = this.arcLeft;
		oval.top    = this.arcTop;
		oval.right  = this.arcRight;
		oval.bottom = this.arcBottom;
		
		// 画渐变效果
		int color = 0xfff4f4f4;
		// Draws twelve filled discs, each 1 px smaller per side and 0x030303 darker, from 0xf4f4f4
		// down to 0xd3d3d3. The white disc after the loop covers all but the outer 12 px, leaving
		// a shaded rim.
		for (int i = 0; i < 12; i++) {
		    bgPaint.setColor(color);
		    canvas.drawArc(oval, 0, 360, true, bgPaint);
		    oval.left   += 1;
		    oval.top    += 1;
		    oval.right  -= 1;
		    oval.bottom -= 1;
		    color -= 0x00030303;
		}
        bgPaint.setColor(0xffffffff);
        canvas.drawArc(oval, 0, 360, true, bgPaint);

		// The 50 px stroke is centred on this oval, so the ring spans 25 px on each side of it.
		// The sweep is (progress - rangeMin) / (rangeMax - rangeMin) * 360 from the top, so the defaults give
		// 180 / 360 * 360 = a half ring.
		oval.left   += 75;
		oval.top    += 75;
		oval.right  -= 75;
		oval.bottom -= 75;
		
		// 底圆
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		// 进度圆，起始点在270度位置
		canvas.drawArc(oval, 270, (float)(progress-rangeMin)/(rangeMax-rangeMin) * 360, false, progressPaint);
		
		// Moves the oval in by the stroke half-width of 25 to the ring's inner edge, so the
		// 0xfafafa disc fills exactly the area inside the ring.
		oval.left   += 25;
		oval.top    += 25;
		oval.right  -= 25;
		oval.bottom -= 25;
		bgPaint.setColor(0xfffafafa);
        canvas.drawArc(oval, 0, 360, true, bgPaint);
		
		// 三行文字以视图中心为基线，状态文字在上，单位文字在下
		Rect bounds = new Rect(0, 0, getWidth(), getHeight()); 
		
		Paint.FontMetricsInt mainFm = mainTextPaint.getFontMetricsInt();
		int baselineMain = bounds.top + (bounds.bottom - bounds.top - mainFm.bottom + mainFm.top)/2 - mainFm.top;
		
		canvas.drawText(mainText, bounds.centerX(), baselineMain, mainTextPaint);

		Paint.FontMetricsInt statusFm = statusTextPaint.getFontMetricsInt();
        int baselineStatus = bounds.top + (bounds.bottom - bounds.top - statusFm.bottom + statusFm.top)/2 - statusFm.top;
        
        canvas.drawText(statusText, bounds.centerX(), baselineStatus - 70, statusTextPaint);
        
        Paint.FontMetricsInt unitFm = unitTextPaint.getFontMetricsInt();
        int baselineUnit = bounds.top + (bounds.bottom - bounds.top - unitFm.bottom + unitFm.top)/2 - unitFm.top;
        
        canvas.drawText(unitText, bounds.centerX(), baselineUnit + 70, unitTextPaint);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event, including ACTION_DOWN, keeps the gesture routed here so
        // that ACTION_UP arrives. super.onTouchEvent is not called, so only clickCallback sees the
        // tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clickCallback != null) {
                clickCallback.onClick();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        }
        
        return true;
    }
}
