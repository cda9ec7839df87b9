/*
 * Integer codes for the device's idle, wait and ready modes, numbered 0 to 2.
 */
package com.zc.molihealth.omron.HEM7011T;

public class ModeConstants {
	/** 设备闲置 **/
	public static final int MODE_IDLE = 0;
	/** 设备等待 **/
	public static final int MODE_WAIT = 1;
	/** 设备就绪 **/
	public static final int MODE_READY = 2;
}
