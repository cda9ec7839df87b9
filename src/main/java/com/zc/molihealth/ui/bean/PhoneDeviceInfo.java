/*
 * Holds an int with and height and a float density, set and read through plain accessors; unlike
 * most beans here it does not implement Serializable.
 */
package com.zc.molihealth.ui.bean;

/**
 * 屏幕宽高与密度
 */
public class PhoneDeviceInfo {

	private int with;
	private int height;
	private float density;

	public int getWith() {
		return with;
	}

	public void setWith(int with) {
		this.with = with;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}
}
