/*
 * Turns GATT callbacks into state changes and next steps on a shared PairingSyncManager. Service
 * discovery stores the notify and read characteristic queues, works out the protocol type from the
 * first service UUID, marks the connection successful and runs the first directive. After that,
 * READ_DONE statuses run the next directive, while write completions go to onOperationDone.
 * Incoming notifications are sorted by their first byte into password, random number, user list,
 * user info or measurement data. Each message also pushes back the pending disconnect watchdog.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.core.BleConstants;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.parser.PacketParser;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

class ConnectionEventListener implements GattEventListener {

	final PairingSyncManager connection;

	ConnectionEventListener(PairingSyncManager connection) {
		this.connection = connection;
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status,boolean currentNodify, UUID serviceUuid, UUID characteristicUuid) {
		// In SYNC_DATA mode the device info is reported before the next directive runs; in any
		// other mode only the next directive runs.
		if (CharacteristicStatus.READ_DONE == status) {
			if (DeviceWorkType.SYNC_DATA == connection.workType && connection.getDeviceListener() != null)
				connection.getDeviceListener().onDeviceInfo(connection.deviceInfo);
			connection.executeOperation(connection.nextDirective());
		} else if (CharacteristicStatus.ENABLE_DONE == status) {
			System.err.println("on enable done >>");
			// The flag is set before the status is forwarded, so the manager already sees
			// descriptorEnabled as true when it handles ENABLE_DONE.
			connection.descriptorEnabled = true;
			connection.onCharacteristicStatus(status);
		}
	}

	@Override
	public void onMessage(String msg) {
		// restart the connection request timeout
		if (connection.handler != null) {
			// Removing the task before posting it again leaves at most one pending disconnectTask,
			// and each message moves the deadline CONNECTION_REQUEST_TIME into the future.
			connection.handler.removeCallbacks(connection.disconnectTask);
			connection.handler.postDelayed(connection.disconnectTask, BleConstants.CONNECTION_REQUEST_TIME);
		}
	}
	@Override
	public void onConnectionStateChange(String macAddress, DeviceConnectState connectState, int state, int newState) {
		// The disconnect watchdog is cancelled on every state change; only DISCONNECTED also goes
		// through onAbnormalDisconnect.
		connection.cancelDisconnectTask();
		connection.onConnectStateChanged(connectState);
		if (DeviceConnectState.DISCONNECTED == connectState) {
			connection.onAbnormalDisconnect();
		}

	}

	@Override
	public void onServicesDiscovered(List services, Queue notifyCharacteristics, Queue readCharacteristics) {
		connection.cancelReconnect();
		// This loop only logs, but the cast means every element must be a GattCharacteristicInfo.
		for (Object item : notifyCharacteristics) {
			GattCharacteristicInfo info = (GattCharacteristicInfo) item;
			BleLog.log(this, "source notify characteristic :" + info.toString(), 3);
		}
		connection.notifyCharacteristics = notifyCharacteristics;
		connection.infoCharacteristics = readCharacteristics;
		// Only the first discovered service decides the protocol, and an empty list throws
		// IndexOutOfBoundsException here.
		connection.serviceUuid = (UUID) services.get(0);
		connection.protocolType = BleUtils.getProtocolTypeByUuid(connection.serviceUuid);
		// An unrecognised service UUID gives a null protocol type, and the device is disconnected
		// with CANCEL instead of being marked connected.
		if (connection.protocolType != null) {
			connection.deviceInfo.setProtocolType(connection.protocolType.toString());
			// CONNECTED_SUCCESS is reported only after the protocol type is known and stored in
			// deviceInfo, and then the first directive runs.
			connection.onConnectStateChanged(DeviceConnectState.CONNECTED_SUCCESS);
			BleLog.log(this, "current discovered service-" + connection.serviceUuid + " ;protocol type-"
					+ connection.protocolType, 3);
			connection.executeOperation(connection.nextDirective());
		} else {
			BleLog.log(this, "Error,failed to get device protocol..." + services.toString(), 1);
			connection.disconnect(DisconnectStatus.CANCEL);
		}
	}
	@Override
	public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUUid, byte[] packet) {
		connection.onOperationDone();
	}

	@Override
	public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] packet) {
	}
	@Override
	public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] packet) {
		// Only the first byte is checked and the length is not, so an empty packet throws. Any
		// leading byte other than 0xA0, 0xA1, 0x83 or 0xC0 is passed on as measurement data; a
		// packet starting with 0xC0, for example, is parsed into WeightUserInfo.
		if(packet[0] == (byte)0xA0){
			BleLog.log(this, "receive push data(0xa0) password", 3);
			connection.saveDevicePassword(packet);
		}else if(packet[0] == (byte)0xA1){
			BleLog.log(this, "receive push data(0xa1) random—"+BleUtils.bytesToDashHex(packet), 3);
			connection.saveRandomNumber(packet);
		}else if(packet[0] == (byte)0x83){
			BleLog.log(this, "receive push data(0x83) user list—"+BleUtils.bytesToDashHex(packet), 3);
			connection.addDeviceUser(packet);
		}else if(packet[0] == (byte)0xC0){
			BleLog.log(this, "receive push data(0xc0) user info—"+BleUtils.bytesToDashHex(packet), 3);
			WeightUserInfo userInfo = PacketParser.parseWeightUserInfo(packet);
			if(connection.getDeviceListener()!=null)
				connection.getDeviceListener().onUserInfo(userInfo);
		}else{
			BleLog.log(this, "measurement data is being uploaded.", 3);
			if (connection.getDeviceListener() != null)
				connection.getDeviceListener().onDataReceived(connection.deviceInfo, packet, characteristicUuid);
		}
	}
}
