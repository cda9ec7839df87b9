package com.calrovia.ble.push;

/**
 * Result of one push job (a call message or a setting sent over its own link).
 */
public abstract class BasePushListener {
	public void onSuccess(String macAddress) {
	}

	public void onFailure(int failedType) {
	}
}
