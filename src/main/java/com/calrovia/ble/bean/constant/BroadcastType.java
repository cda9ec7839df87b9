package com.calrovia.ble.bean.constant;

/**
 * Which advertisements a search reports: all, normal ones, or those of devices in pairing mode.
 */
public enum BroadcastType {
	ALL,
	NORMAL,
	PAIR;
}
