/*
 * Serializable width and height pair held in plain ints.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 图片宽高
 */
public class ImageSize implements Serializable {

	private int width;
	private int height;

	/**
	 * Leaves both sizes at 0 until the setters run.
	 */
	public ImageSize() {
	}

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
