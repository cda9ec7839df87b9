/*
 * Renders a day of readings as a bar chart of 720 slots, with a time axis in hours and a value
 * axis rounded up to a tidy ceiling. setData copies the caller's arrays, zeroes slots flagged with
 * marker 1, picks the axis maximum and requests a redraw. onDraw lazily creates the paints, and
 * drawChart then paints the frame, the axes with their labels, and one vertical line per slot.
 * zoomLevel and scrollOffset choose which slots fill the frame; as initialised (1 and 0), all 720
 * slots span the frame width. sleepMode shifts the time labels so the axis starts at 12:00.
 */
package net.tortavia.wp803;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CurveView extends View {
	private int marginLeft   = 80;
	private int marginTop    = 40;
	private int marginRight  = 40;
	private int marginBottom = 40;
	
	private Context context;
	
	private Paint textPaint = null;
	private Paint linePaint = null;
	
	// 一整天的数据，每个点代表两分钟
	private int[] markers = null;
	private int[] values = null;
	public  int[] points = null;
	
	private int   maxValue = 500;
	
	private int zoomLevel    = 1;
	private int scrollOffset = 0;
	
	private boolean dirty = false;
	
	private double scaleFactor = 0.0;
	private int lastIndex = 0;
	boolean sleepMode = false;
	
	// 事件回调
    public interface CurveClickCallback {
        void onClick();
    }
    // 事件回调实例
    CurveClickCallback clickCallback = null;
    // 设置点击回调
    public void setOnClickListener(CurveClickCallback cb) {
    	clickCallback = cb;
    }
    
	public CurveView(Context context) {
		super(context);
		
		this.context = context;

		initArrays();
	}

	public CurveView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		this.context = context;

		initArrays();
	}
	
	public void initArrays() {
		markers = new int[720];
		values = new int[720];
		points = new int[720];
		
		for (int i = 0; i < 720; i++) {
			markers[i] = 0;
			values[i]  = 0;
		}
	}
	
	/**
	 * Does not redraw; the label change shows on the next invalidate.
	 */
	public void setSleepMode(boolean mode) {
        sleepMode = mode;
	}
	
	/**
	 * Creates the paint if needed. initPaints sets its default green only while the paint is still
	 * null, so a colour set before the first draw survives.
	 */
	public void setLineColor(int color) {
	    if (linePaint == null) {
	        linePaint = new Paint();
	        linePaint.setAntiAlias(true);
	    }
	    linePaint.setColor(color);
	}
	
	/**
	 * Both arrays need at least 720 entries. Slots whose marker is 1 are stored as 0 and left out
	 * of the maximum. The maximum is then raised to the next step strictly above it: 0 gives 50,
	 * 50 gives 60, 137 gives 200, and anything from 700 up gives 800.
	 */
	public void setData(int[] markers, int[] values) {
		maxValue = 0;
		for (int i = 0; i < 720; i++) {
			this.markers[i] = markers[i];
			this.values[i]  = 0;
			if (markers[i] != 1) {
				this.values[i] = values[i];
				maxValue = Math.max(maxValue, this.values[i]);
			}
		}
		
		// 根据最大值重设坐标轴的最大值，取整数
		if (maxValue < 50) {
		    maxValue = 50;
		} else if (maxValue < 60) {
		    maxValue = 60;
		} else if (maxValue < 70) {
		    maxValue = 70;
        } else if (maxValue < 80) {
            maxValue = 80;
        } else if (maxValue < 90) {
            maxValue = 90;
        } else if (maxValue < 100) {
            maxValue = 100;
		} else if (maxValue < 200) {
			maxValue = 200;
		} else if (maxValue < 300) {
			maxValue = 300;
		} else if (maxValue < 400) {
			maxValue = 400;
		} else if (maxValue < 500) {
			maxValue = 500;
		} else if (maxValue < 600) {
			maxValue = 600;
		} else if (maxValue < 700) {
			maxValue = 700;
		} else {
			maxValue = 800;
		}
		
		invalidate();
	}
	
	private void initPaints() {
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);
			textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTextSize(30.0f);
			textPaint.setColor(0xffeeeeee);
		}
	    if (linePaint == null) {
	        linePaint = new Paint();
	        linePaint.setAntiAlias(true);
	        linePaint.setColor(0xff75c32f);
	    }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = resolveHeight(heightMeasureSpec);
		int w = resolveWidth(widthMeasureSpec);
		setMeasuredDimension(w, h); 
	}
	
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
		
		// 绘制曲线
		drawChart(canvas);
	}
	
	private void drawChart(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xff00a8a8);
		
		Rect frame = getCenterFrame();
		
		canvas.drawRect(frame, paint);
		
		// At zoom 1 there are 6 segments of 24/6 = 4 hours, giving ticks at 0:00, 4:00 … 24:00;
		// zoom 8 uses 3 segments.
		int segments = zoomLevel == 8 ? 3 : 6;
		int segmentTotal = segments * zoomLevel;

		/////////////////////////////////////////////////
		// 绘制横坐标
		paint.setColor(0xffaaaaaa);
		paint.setStrokeWidth(3);
		
		// 绘制刻度线和数值
		canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom, paint);
		
		int hour = 24 / zoomLevel;
		int splitHour = hour / segments;
		// 刻度分隔的实际距离
		int splitWidth = (int)((double)frame.width() / segments);
		
		// 绘制的宽度
		int drawPointNum = 24 / zoomLevel * 30;
		
		// Pixels per slot. scrollOffset counts slots and is turned into a pixel shift with this
		// value. Ticks more than 5 px outside the frame are skipped but still advance pos.
		double step = (double)(getWidth() - marginLeft - marginRight) / drawPointNum;
		
		// 第一个膈位置
		int pos = frame.left - (int)(step * scrollOffset);
		int splitValue = 0;
		
		// 调整绘制的文字
		textPaint.setTextAlign(Paint.Align.CENTER);

		for (int j = 0; j <= segmentTotal; j++) {
			// 不在绘制区的跳过
			if (pos < frame.left - 5 || pos > frame.right + 5) {
				pos += splitWidth;
				continue;
			}
			
			// 绘制刻度
			canvas.drawLine(pos, frame.bottom - 8, pos, frame.bottom, paint);
			
			// 绘制数字
			Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
			int baseline = frame.bottom + 10 + (fm.bottom - fm.top)/2;
			if (sleepMode) {
			    // Adds 12 hours and wraps past 24, so at zoom 1 the labels read 12:00, 16:00,
			    // 20:00, 0:00, 4:00, 8:00, 12:00.
			    splitValue = splitHour * j + 12;
			    if (splitValue >= 24) {
			        splitValue -= 24;
			    }
			    canvas.drawText(String.format("%d:00", splitValue), pos, baseline, textPaint);
			} else {
			    canvas.drawText(String.format("%d:00", splitHour * j), pos, baseline, textPaint);
			}
			
			pos += splitWidth;
		}//for
		
		/////////////////////////////////////////////////
		// 绘制纵坐标
		// 每10或100步一格
		int step100 = maxValue <= 100 ? 10 : 100;
		// A maximum of 60 gives six 10-unit rows and 300 gives three 100-unit rows. splitHeight is
		// truncated to whole pixels, so the top tick can sit slightly below frame.top.
		int gridNum = maxValue / step100;
		
		textPaint.setTextAlign(Paint.Align.RIGHT);
		
		canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom + 1, paint);
		
		// 每隔多少像素一条线
		int splitHeight = (int)((double)frame.height() / gridNum);
		pos = frame.bottom;
		
		for (int j = 0; j <= gridNum; j++) {
			// 绘制刻度
			canvas.drawLine(frame.left, pos, frame.left + 8, pos, paint);
			// 绘制数字
			Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
			// The zero label has its baseline on the axis line; every other label is vertically
			// centred on its tick.
			int baseLine = j == 0 ? frame.bottom : (pos - (fm.bottom - fm.top)/2 - fm.top);
			canvas.drawText(String.format("%d", j * step100), frame.left - 10, baseLine, textPaint);
			pos -= splitHeight;
		}//for
		
		// 坐标缩放比率
		double scaleX = frame.width() / (double)drawPointNum;
		double scaleY = frame.height() / (double)maxValue;
		
		// 起始x坐标
		double x0 = frame.left;
		double y0 = frame.bottom;
		
		int endIndex = Math.min(720, scrollOffset + drawPointNum);
		
		// 绘制所有点，但只绘制屏幕范围内的点
		for (int m = scrollOffset; m < endIndex; m++) {
			// 每个点右移scaleX个像素
			x0 += scaleX;
			// 柱高由实际数值计算
			double yt = frame.bottom - scaleY * values[m];
			canvas.drawLine((int)x0, frame.bottom, (int)x0, (int)yt, linePaint);
		}//for
	}
	
	private Rect getCenterFrame() {
		return new Rect(marginLeft, marginTop, getWidth() - marginRight, getHeight() - marginBottom);
	}
	
	/**
	 * Returning false declines the gesture, so this view gets no further events of it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    return false;
	}
	
}
