/*
 * Callback that workers use to report pushes back to PushManager: success, or an error code per
 * packet profile, a device's answer to an ANCS message, configuration read from a device, and raw
 * bytes to send to a given service and characteristic.
 */
package com.calrovia.ble.push;

import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.message.ancs.AncsParseResult;

import java.util.UUID;

/**
 * How a worker reports the pushes PushManager gave it.
 */
public interface PushCallback {
	void onPushSuccess(String mac, PacketProfile profile);

	void onPushFailure(String mac, PacketProfile profile, int errorCode);

	void onAncsResponse(String mac, AncsParseResult result);

	void onDeviceConfigInfo(String mac, Object config, DeviceConfigInfoType type);

	void onSendData(String mac, byte[] bytes, UUID serviceUUID, UUID characteristicUUID, String version);
}
