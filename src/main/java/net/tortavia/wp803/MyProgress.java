/*
 * Draws a horizontal progress bar: white over the full view, then an amber rectangle from the left
 * edge whose width is proportional to progress within min..max. setPos stores the value and
 * redraws, and each onDraw builds its Paint afresh.
 */
package net.tortavia.wp803;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyProgress extends View {
	private int max = 100;
	private int min = 0;
	private int progress = 0;
	
	public MyProgress(Context context) {
		super(context);
		
		init(); 
	}

	public MyProgress(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		init();
	}

	public void init() {
	}
	
	public void setPos(int pos) {
	    progress = pos;
	    invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = resolveHeight(heightMeasureSpec);
		int w = resolveWidth(widthMeasureSpec);
		setMeasuredDimension(w, h); 
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 准备数据
		prepare();
		
		// 绘制进度条
		drawProgress(canvas);
	}
	
	private void prepare() {
	}

	private void drawProgress(Canvas canvas) {
		Paint bgPaint = new Paint();
		bgPaint.setColor(0xffffffff);

		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		
		canvas.drawRect(rect, bgPaint);
		
		// With min 0, max 100 and a 400 px wide view, progress 25 gives 0 + 25/100 · 400 = 100 px.
		float pos = (float)min + (float)(progress - min) / (float)(max - min) * getWidth();

		bgPaint.setColor(0xffffc106);

		rect = new RectF(0, 0, pos, getHeight());
		canvas.drawRect(rect, bgPaint);
	}
	
	/**
	 * Follows the same rule as the width: AT_MOST or EXACTLY take the offered size, and any other
	 * mode gives 200 px.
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
}
