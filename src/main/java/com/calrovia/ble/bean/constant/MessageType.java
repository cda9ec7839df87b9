package com.calrovia.ble.bean.constant;

/**
 * Kinds of message pushed to a pedometer; SMS and WECHAT are the ANCS app ids 0 and 1.
 */
public enum MessageType {
	ALL,
	SMS,
	WECHAT,
	UNKNOWN;
}
