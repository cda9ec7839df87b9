package com.calrovia.ble.bean.constant;

/**
 * Why a connection is closed.
 */
public enum DisconnectStatus {
	CANCEL,
	CLOSE,
	REQUEST;
}
