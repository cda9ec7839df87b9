package com.calrovia.ble.d.scale;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedResultsStatus;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.gatt.callback.BaseBleWorker;

import java.util.List;
import java.util.UUID;

/**
 * Device callbacks; every method does nothing unless overridden.
 * */
public abstract class DeviceListener {

	/**
	 * Pairing result callback
	 * */
	public void onPairingResult(LsDeviceInfo info, PairedResultsStatus result) {
	}

	/**
	 * Device information callback
	 * */
	public void onDeviceInfo(LsDeviceInfo info) {
	}

	/**
	 * Received data packet callback
	 */
	public void onPacketReceived(LsDeviceInfo info, String originData, PacketProfile packetProfile){}

	/**
	 * Received data callback
	 * */
	public void onDataReceived(LsDeviceInfo info, byte[] value, UUID uuidString) {
	}

	/**
	 * User information callback
	 * 
	 * */
	public void onUserInfo(WeightUserInfo userInfo) {
	}

	/**
	 * Caller service state callback
	 * */
	public void onCallerServiceState(String macAddress, CallerServiceState callerServiceState) {
	}

	/**
	 * Device connection status callback
	 * @param macAddress Bluetooth device MAC address
	 * @param connectionState Connection status
	 * @param hanlder Bluetooth protocol processor
	 */
	public void onConnectStateChange(String macAddress, DeviceConnectState connectionState, BaseBleWorker hanlder) {
	}

	/**
	 * Product user information callback
	 * */
	public void onProductUserInfo(String macAddress, String data, String fatData, ProductUserInfoType productUserInfoType) {
	}

	/**
	 * Found devices callback
	 * 
	 * @param responseType response type
	 * @param deviceInfos found device information list
	 * */
	public void onDevicesFound(String responseType, List<LsDeviceInfo> deviceInfos) {
	}

	/**
	 * Device disconnection callback
	 * @param deviceInfo Bluetooth device information
	 */
	public void onDeviceDisconnected(LsDeviceInfo deviceInfo) {
	}

}
