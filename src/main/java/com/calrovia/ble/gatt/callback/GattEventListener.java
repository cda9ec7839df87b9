/*
 * Contract through which the GATT layer reports to its client: connection state per device
 * address, outcomes of characteristic operations, the discovered queues, raw written, read and
 * changed values, and log text. GattCallbackHandler calls its methods only when a listener is set.
 */
package com.calrovia.ble.gatt.callback;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.gatt.GattCharacteristicInfo;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

public interface GattEventListener {
	
	void onConnectionStateChange(String deviceMac, DeviceConnectState connectState, int gattStatus, int connectStatus);
	
    void onCharacteristicStatus(CharacteristicStatus status, boolean result, UUID service_uuid, UUID character_uuid);

    void onServicesDiscovered(List<UUID> uuidList, Queue<GattCharacteristicInfo> queue, Queue<GattCharacteristicInfo> infoQueue);

	void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] data);

	void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] data);

	void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data);

	void onMessage(String message);

}
