package com.calrovia.ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCallback;

/**
 * The internal gatt callback for SDK.
 * 
 */
@SuppressLint("NewApi") public abstract class AbstractGattCallback extends BluetoothGattCallback {

	/**
	 * 信息回调。
	 * 
	 * @param message
	 *            the message
	 */
	public void onMessage(String message) {

	}

}
