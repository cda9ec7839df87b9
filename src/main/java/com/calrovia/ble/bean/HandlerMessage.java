/*
 * Carries one callback event from a BLE worker to a handler thread. Each event kind fills only its
 * own fields and leaves the rest null, so a consumer must read the fields that match the event.
 * The event can carry the device address and connection state, a raw payload with its
 * characteristic UUID and packet type, and the worker that produced it.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import java.util.UUID;

/**
 * Carries a callback event to a handler thread.
 */
public class HandlerMessage {

	private String macAddress;
	private DeviceConnectState connectState;
	/**
	 * Untyped payload; packetType, where set, tells the consumer what to cast it to.
	 */
	private Object data;
	private LsDeviceInfo lsDevice;
	/**
	 * Despite its name, this holds the characteristic's UUID and not a readable name.
	 */
	private UUID characteristicName;
	private PacketProfile packetType;
	/**
	 * Holds the worker that raised the event, so the consumer can reply on the same link.
	 */
	private BaseBleWorker protocolHandler;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public DeviceConnectState getConnectState() {
		return connectState;
	}

	public void setConnectState(DeviceConnectState connectState) {
		this.connectState = connectState;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public LsDeviceInfo getLsDevice() {
		return lsDevice;
	}

	public void setLsDevice(LsDeviceInfo lsDevice) {
		this.lsDevice = lsDevice;
	}

	public UUID getCharacteristicName() {
		return characteristicName;
	}

	public void setCharacteristicName(UUID characteristicName) {
		this.characteristicName = characteristicName;
	}

	public PacketProfile getPacketType() {
		return packetType;
	}

	public void setPacketType(PacketProfile packetType) {
		this.packetType = packetType;
	}

	public BaseBleWorker getProtocolHandler() {
		return protocolHandler;
	}

	public void setProtocolHandler(BaseBleWorker protocolHandler) {
		this.protocolHandler = protocolHandler;
	}

	@Override
	public String toString() {
		return "HandlerMessage [macAddress=" + macAddress + ", connectState=" + connectState + ", data=" + data + ", lsDevice=" + lsDevice + ", characteristicName=" + characteristicName + ", packetType=" + packetType + ", protocolHandler=" + protocolHandler + "]";
	}
}
