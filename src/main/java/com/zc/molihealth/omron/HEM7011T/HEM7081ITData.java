/*
 * Plain record of one reading held in public int fields; the two methods each test a single bit of
 * statusFlags.
 */
package com.zc.molihealth.omron.HEM7011T;

/**
 * HEM-7081-IT 的一条测量记录
 */
public class HEM7081ITData {
	public int index;
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int systolic;
	public int diastolic;
	public int pulseRate;
	public int meanPressure;
	public int statusFlags;

	/**
	 * Tests mask 0x100; for example, statusFlags 0x1A5 gives true.
	 */
	public boolean isBit8Set() {
		return (statusFlags & 0x100) != 0;
	}

	public boolean isBit9Set() {
		return (statusFlags & 0x200) != 0;
	}
}
