/*
 * Receives GATT events for one MessageReminderDevice and drives that device's state from them.
 * Every connection change goes to the manager. An unrequested disconnect schedules retryTask after
 * five seconds, while a requested one releases the handler thread. Service discovery picks the
 * push protocol, builds the notify queue and asks the manager for its next directive. Enabling the
 * descriptor on the ANCS service marks the device ready. Writes and notifications on that service
 * carry the call and message exchange: queued response packets go out one per completed write, and
 * incoming packets are dispatched on their third byte.
 */
package com.calrovia.ble.message;

import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.CommandUtils;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.d.scale.ProtocolRegistry;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponsePacket;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

class DeviceCallback implements GattEventListener {

	final MessageReminderDevice manager;

	DeviceCallback(MessageReminderDevice manager) {
		this.manager = manager;
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onConnectionStateChange(String deviceId, DeviceConnectState newState, int status, int newStates) {
		// The idle task is cancelled on every state change, before listeners are told of the new
		// state.
		manager.cancelIdleTask();
		manager.notifyConnectState(newState);
		if (DeviceConnectState.DISCONNECTED == newState) {
			// A disconnect the app asked for ends the session. Any other disconnect is treated as
			// abnormal and retried, but only while handlerThread still exists; if it is null,
			// nothing is scheduled.
			if (manager.isDisconnectRequested()) {
				manager.handleDisconnect(DisconnectStatus.REQUEST);
				manager.releaseHandlerThread();
			} else if (manager.handlerThread != null) {
				manager.cancelRetryTask();
				ActionReporter.getInstance().report(manager.macAddress, BleActionEventType.Abnormal_Disconnect, true,
						manager.getWorkingStatus(), null);
				manager.workType = DeviceWorkType.FREE;
				manager.handler.postDelayed(manager.retryTask, 5000);
			}
		}
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean rough, UUID serviceId,
			UUID characteristicId) {
		// Any ENABLE_DONE sets descriptorEnabled. Only the ANCS service moves the device to
		// connected and waiting for data, and tells the listener the caller service is available.
		if (CharacteristicStatus.ENABLE_DONE == status) {
			manager.descriptorEnabled = true;
			if (serviceId.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
				manager.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
				manager.workFlow = OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA;
				manager.characteristicEnabled = true;
				if (manager.getDeviceListener() != null)
					manager.getDeviceListener().onCallerServiceState(manager.macAddress, CallerServiceState.AVAILABLE);
			}
		}
	}

	@Override
	public void onServicesDiscovered(List services, Queue characteristic, Queue description) {
		// Reaching discovery means the connection succeeded far enough, so the pending retry or
		// timeout task must not fire.
		manager.cancelRetryTask();// cancel the timer task
		manager.infoCharacteristics = description;
		manager.pushProtocol = ProtocolRegistry.getInstance().findProtocol(services);
		// UNKNOWN means no registered protocol matched the discovered services, and the connection
		// is cancelled instead of continued.
		if (manager.pushProtocol != ProtocolType.UNKNOWN) {
			// processQueue is replaced with a fresh A5 queue only when the configured type is one
			// of the two WeChat pedometer types and discovery found A5. Every other combination
			// keeps the existing queue.
			if((ProtocolType.WECHAT_CALL_PEDOMETER == manager.protocolType
					|| ProtocolType.WECHAT_PEDOMETER == manager.protocolType)
					&& ProtocolType.A5 == manager.pushProtocol){//修正微信计步器协议判断
				manager.processQueue = PacketQueueFactory.create(manager.pushProtocol);
				BleLog.log(this, "Warning,reset the protocol process queue  >>>>", 3);
			}
			manager.notifyCharacteristics = CommandUtils.buildProtocolQueue(characteristic, manager.pushProtocol);
			String logMsg = "current discovered service-" + CommandUtils.formatServices(services) + " ;protocol type-"
					+ manager.pushProtocol;
			BleLog.log(this, logMsg, 3);
			// The protocol and notify queue must be set before this, because the next directive is
			// derived from them.
			OperatingDirective nextDirective = manager.nextDirective();
			manager.handleOperatingState(nextDirective);
		} else {
			BleLog.log(this, "Error,failed to get device protocol..." + services.toString(),
					1);
			manager.handleDisconnect(DisconnectStatus.CANCEL);
		}

	}

	@Override
	public void onCharacteristicWrite(UUID serverId, UUID characteristicId, byte[] bytes) {
		// Each completed ANCS write pulls the next queued response. Success is reported only once
		// nextResponse returns null, so it fires after the final packet, not the first.
		if (serverId.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)) {
			BleLog.log(this, "Done of write call message to device......", 3);
			ResponsePacket responsePacket = manager.nextResponse();
			if(responsePacket != null){
				manager.sendResponsePacket(responsePacket);
			}else 
			manager.getPushListener().onPushSuccess(manager.macAddress,
						PacketProfile.PUSH_CALL_MESSAGE);
		}
	}

	@Override
	public void onCharacteristicRead(UUID serverId, UUID characteristicId, byte[] bytes) {
	}

	@Override
	public void onCharacteristicChanged(UUID serverId, UUID characteristicId, byte[] characteristic) {
		// A length above 2 guarantees that index 2, the command byte used for dispatch below,
		// exists.
		if (serverId.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)
				&& characteristic != null && characteristic.length > 2) {
			// 0xA0 is a phone command: a reply is built from the packet and the context, then
			// written back.
			if ((characteristic[2] & 0xff) == 0xA0) {
				BleLog.log(
						this,
						"Receive data << " + CommandUtils.formatHex(characteristic) + " >> from："
								+ CommandUtils.formatUuid(characteristicId),
						3);
				byte[] callCommandResp = PedometerCommands.buildPhoneCommandResponse(
						characteristic, manager.getContext());
				
				manager.sendAncsData(callCommandResp, true,
						PacketProfile.PACKET_RESPONSE_COMMAND,
						ResponseType.RESPONSE_CALL_MESSAGE);
			} else if ((characteristic[2] & 0xff) == 0x04) {
				// 0x04: the packet is parsed into an ANCS response and handed to the push
				// listener.
				BleLog.log(this, "data:" + CommandUtils.formatHex(characteristic), 3);
				manager.getPushListener().onAncsResponse(manager.macAddress,
						AncsMessageManager.getInstance().parseMessage(characteristic));
			} else if ((characteristic[2] & 0xff) == 0xA1) {
				// 0xA1: the request is decoded into a list of packets, which are written back in
				// order. A null result sends nothing.
				byte[][] response = AncsMessageManager.getInstance().decodeMessage(
						characteristic);
				System.err.println("response:" + response);
				for (int i = 0; response != null && i < response.length; i++) {
					System.err.println("response[" + i + "]:" + CommandUtils.byte2hex(response[i]));
					manager.sendAncsData(response[i], true,
							PacketProfile.PACKET_RESPONSE_COMMAND,
							ResponseType.RESPONSE_CALL_MESSAGE);
				}
			}
		}
	}

}
