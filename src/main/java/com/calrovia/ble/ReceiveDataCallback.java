/*
 * Base class that receives measurements and link events during data receiving. Each method is an
 * empty default, so a subclass overrides only the device kinds it handles. Data arrives either as
 * typed beans or, for pedometers, as an Object whose type depends on the PacketProfile, so
 * overriders must check packetType before casting.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;

/**
 * Measurements and link events of the devices registered with
 * {@link LsBleManager#startDataReceiveService}.
 */
public abstract class ReceiveDataCallback {
	/**
	 * broadcastId identifies which registered device changed state.
	 */
	public void onDeviceConnectStateChange(DeviceConnectState connectState, String broadcastId) {
	}

	/** Pedometer data: a List of PedometerData, or one sleep, heart-rate, ... bean, by packetType. */
	public void onReceivePedometerMeasureData(Object data, PacketProfile packetType, String deviceId) {
	}

	/**
	 * Called with a single record, unlike onReceivePedometerMeasureData, which can carry a List.
	 */
	public void onReceivePedometerData(PedometerData data) {
	}

	public void onReceiveHeightData(HeightData data) {
	}

	public void onReceiveDeviceInfo(LsDeviceInfo device) {
	}

	public void onReceiveBloodPressureData(BloodPressureData data) {
	}

	public void onReceiveWeightData_A3(WeightData_A3 data) {
	}

	/**
	 * Carries A2-protocol weight data; the method name is kept as it is spelt.
	 */
	public void onReceiveWeightDta_A2(WeightData_A2 data) {
	}

	public void onReceiveKitchenScaleData(KitchenScaleData data) {
	}

	public void onReceiveUserInfo(WeightUserInfo userInfo) {
	}

	/**
	 * memberId tells which user on the device the setting was written for.
	 */
	public void onDeviceConfigInfoSettingSuccess(String deviceId, String memberId, ProductUserInfoType type) {
	}

	public void onCallerServiceStateChange(String deviceIdentity, CallerServiceState serviceState) {
	}
}
