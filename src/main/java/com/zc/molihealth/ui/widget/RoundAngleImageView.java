/*
 * Image view with rounded corners. Each draw renders the normal image into an offscreen bitmap and
 * erases the four corner regions outside quarter-ellipses of radius radiusX by radiusY. The result
 * is then copied onto the real canvas. Radii come from styled attributes when the view is
 * inflated, otherwise from the default of 20 scaled by density.
 */
package com.zc.molihealth.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zc.molihealth.R;

@SuppressLint("AppCompatCustomView")
public class RoundAngleImageView extends ImageView {
	
	private int radiusX = 20;
	
	private int radiusY = 20;
	
	private Paint cornerPaint;
	
	private Paint bitmapPaint;

	public RoundAngleImageView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			 //获取自定义属性和默认值  
			TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			// Reads indexes 0 and 1 of the styleable array; if an attribute is absent, the default
			// of 20 is used as raw pixels, unscaled.
			radiusX = attr.getDimensionPixelSize(0, radiusX);
			radiusY = attr.getDimensionPixelSize(1, radiusY);
			attr.recycle();
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			// For views created in code the default is scaled by density: at density 2 both radii
			// become 40 px.
			radiusX *= density;
			radiusY *= density;
		}
		
		cornerPaint = new Paint();
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setAntiAlias(true);
		// DST_OUT clears destination pixels wherever this paint draws, so each corner path turns
		// those pixels transparent; only the paint's opacity matters, not its color.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		bitmapPaint = new Paint();
		bitmapPaint.setXfermode(null);
	}
	
	@Override
	public void draw(Canvas superCanvas) {
		// Drawing into a private bitmap lets the erased corners become transparent instead of
		// cutting into whatever lies beneath on the real canvas.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		super.draw(canvas);
		drawTopLeftCorner(canvas);
		drawBottomLeftCorner(canvas);
		drawTopRightCorner(canvas);
		drawBottomRightCorner(canvas);
		superCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		bitmap.recycle();
	}
	
	private void drawTopLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, radiusY);
		path.lineTo(0, 0);
		path.lineTo(radiusX, 0);
		// The arc starts at (radiusX, 0), which is the current point, and sweeps 90 degrees
		// counterclockwise to (0, radiusY); closing the path leaves the sliver between the square
		// corner and the curve. With radius 40 the oval spans 0 to 80 on both axes, and the other
		// corners mirror this.
		path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}
	
	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - radiusY);
		path.lineTo(0, getHeight());
		path.lineTo(radiusX, getHeight());
		path.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2, getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}
	
	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - radiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - radiusY);
		path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}
	
	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), radiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - radiusX, 0);
		path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2), -90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

}
