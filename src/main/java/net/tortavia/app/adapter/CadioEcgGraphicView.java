/*
 * Draws an ECG chart on a pink grid, with two scale labels near the top right and a black polyline
 * through the sample points. Callers fill the public xValues and yValues arrays, and each onDraw
 * rebuilds the path from all sampleCount points and reads the amplitude scale from
 * CardioDistory.amplitudeScale. viewWidth starts at 480, takes the screen width when the context
 * is an Activity, and takes an exact measured width in onMeasure.
 */
package net.tortavia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.tortavia.app.ui.CardioDistory;
import net.velsaro.app.util.ToastUtils;

public class CadioEcgGraphicView extends View {

	private Path path;

	public CadioEcgGraphicView(Context context, AttributeSet attr) {
        super(context, attr);

        //屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        if(context instanceof Activity){
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			float width=dm.widthPixels;
			float height=dm.heightPixels;
			ToastUtils.log(width+"");
			ToastUtils.log(height+"");
			
            // The screen width is the drawing width unless onMeasure later gets an EXACTLY width
            // spec.
            viewWidth = dm.widthPixels;
            ToastUtils.logTag("EcgGraphicView", "width: " + viewWidth);
        }

        this.path = new Path();

        this.wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.wavePaint.setStyle(Paint.Style.STROKE);//画笔样式为描边
        this.wavePaint.setStrokeWidth(2);
        this.wavePaint.setAntiAlias(true);
        this.wavePaint.setTextSize(3);
        this.wavePaint.setColor(0xFF000000);

        this.redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.redPaint.setStyle(Paint.Style.STROKE);
        this.redPaint.setStrokeWidth(2);
        this.redPaint.setTextSize(2);
        this.redPaint.setColor(0xFFFF0000);

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//所画的是红色
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(1);
        this.gridPaint.setTextSize(0.5f);
        this.gridPaint.setColor(Color.rgb(240, 128, 128));


        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setStrokeWidth(2);
        this.textPaint.setTextSize(20);
        this.textPaint.setColor(0xFFFF0000);
    }


    @Override
    public void onDraw(Canvas canvas) {

    	// The scale is read on every draw, so a change shows on the next redraw; e.g. 1.0 gives
    	// the label 10.0mm/100mv.
    	mmPerMv = CardioDistory.amplitudeScale;

    	String amplitudeLabel = new String(mmPerMv * 10 + "mm/100mv");

    	this.path = buildPath();

    	// Labels are placed from the right edge: with width 480 the amplitude text starts at x =
    	// 300 and the speed text at x = 220.
    	this.labelX = this.viewWidth - 60; 

    	// Cells are 384 / 12 = 32 pixels, so rows 0 to 13 reach y = 416 while columns run from 0
    	// to 384; a 480-wide view gets 480 / 32 = 15 cells, that is 16 vertical lines.
    	int h_grid = 384 / 12;
    	int w_grid = 384 / 12;
    	int cellCount = this.viewWidth / w_grid;

    	for (int i = 0; i <= 13; ++i) {
    		canvas.drawLine(0, i * w_grid, this.viewWidth, i * w_grid, this.gridPaint);//行
    	}    	
    	for (int i=0;i<=cellCount;i++) {
    		canvas.drawLine(i * h_grid, 0 ,i * h_grid, 384, this.gridPaint);//列
    	}
    	//网格画完，下面画字符。

    	canvas.drawText(amplitudeLabel, labelX - 120, 40, this.textPaint);
    	canvas.drawText("25mm/s", labelX - 200, 40, this.textPaint);
    	canvas.drawPath(this.path, this.wavePaint);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
	    // Only an EXACTLY width replaces viewWidth; AT_MOST and UNSPECIFIED keep the earlier
	    // value.
	    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
		    viewWidth = MeasureSpec.getSize(widthMeasureSpec);

	    }

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Joins every one of the sampleCount points in array order with straight segments, starting at
     * index 0.
     */
    public Path buildPath() {
    	Path path = new Path();
    	int start = 0;

    	int end = sampleCount;

    	path.moveTo(xValues[start], yValues[start]);

    	for (int i = start+1; i < end; ++i) {
    		path.lineTo(xValues[i], yValues[i]);
    	}
	return path;
    }

    public void setYDistance(float y_distance) {
    	this.yDistance = y_distance;
    }



    private int viewWidth = 480;
    private int sampleCount = 3000;
    public int sampleIndex = 0;

    private Paint redPaint;
    private Paint textPaint;
    private Paint wavePaint;
    private Paint gridPaint;  //网格


    private int labelX=0;

    /**
     * Both arrays are sized when the fields are set up; sampleCount is declared above them, so
     * they hold 3000 entries.
     */
    public float xValues[] = new float[sampleCount];
    public float yValues[] = new float[sampleCount];

    public float mmPerMv = 0.0f;
    public float baseline = 240.0f;
    public float halfHeight = 192.0f;
    public float yDistance = 0.0f;

}
