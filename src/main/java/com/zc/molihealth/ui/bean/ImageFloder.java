/*
 * Describes one image folder by its path, first image path and image count.
 */
package com.zc.molihealth.ui.bean;

/**
 * 图片文件夹
 */
public class ImageFloder {

	private String dir;
	private String firstImagePath;
	private int count;

	/**
	 * Returns the text after the last '/': "/sdcard/DCIM/Camera" gives "Camera", a path without
	 * '/' gives itself, a trailing '/' gives "", and a null dir throws.
	 */
	public String getName() {
		return dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
