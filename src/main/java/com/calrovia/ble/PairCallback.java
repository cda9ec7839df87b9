/*
 * Base class for pairing results with empty default methods, so callers override only the events
 * they need.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.ProductUserInfoType;

import java.util.List;

/**
 * Results of {@link LsBleManager#pairingWithDevice}. pairStatus 0 is success.
 */
public abstract class PairCallback {
	public void onPairResults(LsDeviceInfo lsDevice, int pairStatus) {
	}

	/**
	 * userNumberList is a raw List; its element type is not fixed here.
	 */
	public void onDiscoverUserInfo(String macAddress, List userNumberList) {
	}

	public void onDeviceConfigInfoSettingSuccess(String deviceId, ProductUserInfoType type) {
	}
}
