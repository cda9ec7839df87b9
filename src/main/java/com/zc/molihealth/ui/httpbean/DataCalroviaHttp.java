/*
 * Holds one set of device readings on top of the inherited BaseUser fields: step and heart rate as
 * text, sleep start and end as longs, deep, light and awake sleep amounts, the ints unfat, power
 * and strong, count_flag, and a measurement time. Each accessor reads or writes its field
 * directly, with no checks or conversion.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

public class DataCalroviaHttp extends BaseUser {
	private String deve_id;
	private String step;
	/**
	 * Start and end are plain longs that default to 0 until set, and nothing here checks that the
	 * end comes after the start.
	 */
	private long s_sleeptime;
	private long e_sleeptime;
	/**
	 * The three sleep amounts default to 0, and no code here relates their sum to the start-to-end
	 * span.
	 */
	private int deepsleep;
	private int lightsleep;
	private int awakesleep;
	private String heartrate;
	private int unfat;
	private int power;
	private int strong;
	private int count_flag;

	public String getDeve_id() {
		return deve_id;
	}

	public void setDeve_id(String deve_id) {
		this.deve_id = deve_id;
	}

	/**
	 * This is declared among the accessors but is an ordinary field, and it stays null until
	 * setMeasuretime runs.
	 */
	private String measuretime;
	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public long getS_sleeptime() {
		return s_sleeptime;
	}

	public void setS_sleeptime(long s_sleeptime) {
		this.s_sleeptime = s_sleeptime;
	}

	public long getE_sleeptime() {
		return e_sleeptime;
	}

	public void setE_sleeptime(long e_sleeptime) {
		this.e_sleeptime = e_sleeptime;
	}

	public int getDeepsleep() {
		return deepsleep;
	}

	public void setDeepsleep(int deepsleep) {
		this.deepsleep = deepsleep;
	}

	public int getLightsleep() {
		return lightsleep;
	}

	public void setLightsleep(int lightsleep) {
		this.lightsleep = lightsleep;
	}

	public int getAwakesleep() {
		return awakesleep;
	}

	public void setAwakesleep(int awakesleep) {
		this.awakesleep = awakesleep;
	}

	public String getHeartrate() {
		return heartrate;
	}

	public void setHeartrate(String heartrate) {
		this.heartrate = heartrate;
	}

	public int getUnfat() {
		return unfat;
	}

	public void setUnfat(int unfat) {
		this.unfat = unfat;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getStrong() {
		return strong;
	}

	public void setStrong(int strong) {
		this.strong = strong;
	}

	public int getCount_flag() {
		return count_flag;
	}

	public void setCount_flag(int count_flag) {
		this.count_flag = count_flag;
	}

	public String getMeasuretime() {
		return measuretime;
	}

	public void setMeasuretime(String measuretime) {
		this.measuretime = measuretime;
	}
}
