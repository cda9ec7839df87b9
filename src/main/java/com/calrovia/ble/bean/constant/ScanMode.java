package com.calrovia.ble.bean.constant;

/**
 * Why a scan runs.
 */
public enum ScanMode {
	SCAN_FOR_SYNC,
	SCAN_FOR_UPGRADE;
}
