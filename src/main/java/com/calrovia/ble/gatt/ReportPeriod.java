/*
 * Lists report period choices from UNKNOWN to PERIOD_MAX, without fields or behavior.
 */
package com.calrovia.ble.gatt;

/**
 * 数据上报周期.
 * 
 */
public enum ReportPeriod {

	UNKNOWN,

	PERIOD_0,

	PERIOD_5,

	PERIOD_60,

	PERIOD_120,

	PERIOD_300,

	PERIOD_600,

	PERIOD_MAX

}
