/*
 * Wraps a ShapeDrawable together with drawing settings. The color, alpha, width and height setters
 * write through to the drawable and its shape. Offsets, the extra paint and the gradient are only
 * stored for callers to read.
 */
package com.zc.molihealth.ui.widget;

import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class ShapeStyle {
	
	private float offsetX = 0f;
	private float offsetY = 0f;
	/**
	 * Kept in step with the drawable's paint only through setColor.
	 */
	private int color;
	/**
	 * Separate from the drawable's own paint, which setColor changes.
	 */
	private Paint paint;
	private ShapeDrawable drawable;
	private RadialGradient gradient;
	private float alpha = 1f;
	
	/**
	 * setColor, setAlpha and the size accessors all go through this drawable, so it must be
	 * non-null before they are called.
	 */
	public ShapeStyle(ShapeDrawable drawable) {
		this.drawable = drawable;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setDrawable(ShapeDrawable drawable) {
		this.drawable = drawable;
	}

	public ShapeDrawable getDrawable() {
		return drawable;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.drawable.getPaint().setColor(color);
		this.color = color;
	}

	public void setGradient(RadialGradient gradient) {
		this.gradient = gradient;
	}

	public RadialGradient getGradient() {
		return gradient;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		// Converts the fraction to the 0–255 scale with rounding: 0.5 gives 127.5 + 0.5 = 128.
		this.drawable.setAlpha((int) ((alpha * 255f) + 0.5f));
	}
	
	public float getWidth() {
		return drawable.getShape().getWidth();
	}

	public void setWidth(float width) {
		Shape shape = drawable.getShape();
		// The current height is read back so that only the width changes; setHeight does the same
		// the other way round.
		shape.resize(width, shape.getHeight());
	}
	
	public float getHeight() {
		return drawable.getShape().getHeight();
	}

	public void setHeight(float height) {
		Shape shape = drawable.getShape();
		shape.resize(shape.getWidth(), height);
	}
}
