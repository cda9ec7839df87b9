package com.calrovia.ble.gatt.packet;

import com.calrovia.ble.protocol.DeviceDataPackage;

import java.util.Collection;

/**
 * Receives what GattCallbackAdapter reassembles. The listeners of the workers override the names
 * they use: onAuthRequest or onLoginRequest for a login request, onDataPackage or
 * onPackageReceived for any other packet, onWechatMeasureData or onWechatData for a WeChat packet.
 */
public abstract class PacketDataListener {

	public void onAuthRequest(String mac, DeviceDataPackage dataPackage) {
		onLoginRequest(mac, dataPackage);
	}

	public void onLoginRequest(String mac, DeviceDataPackage dataPackage) {
	}

	public void onDataPackage(String mac, DeviceDataPackage dataPackage) {
		onPackageReceived(mac, dataPackage);
	}

	public void onPackageReceived(String mac, DeviceDataPackage dataPackage) {
	}

	/**
	 * data is the whole WeChat packet as hex text.
	 */
	public void onWechatMeasureData(String mac, String data) {
		onWechatData(mac, data);
	}

	public void onWechatData(String mac, String data) {
	}

	/**
	 * Frames that could not be put together into a packet, as hex text.
	 */
	public void onUntreatedPackets(String mac, Collection frames) {
	}
}
