/*
 * Describes a device from scan time through pairing: its identifiers, password, protocol and type
 * codes, pairing state and user capacity. It is Serializable, so it can travel in a Bundle or be
 * stored, and it carries no logic. A scan typically fills the broadcast fields, and pairing adds
 * the device id, password and user number.
 */
package com.calrovia.ble.bean;

import java.util.List;

/**
 * A device found by a scan or bound by pairing. protocolType holds a ProtocolType name, deviceType the two-digit type code ("01", "02", "04"...), password the hex password.
 */
public class LsDeviceInfo implements java.io.Serializable {

	/**
	 * Three separate identifiers are kept; a caller must use the one the receiving API expects,
	 * for example the broadcast id in onDeviceConnectStateChange.
	 */
	private String macAddress;
	private String deviceId;
	private String broadcastID;
	private String password;
	/**
	 * Held as a String and not as the enum, so an unknown name survives serialization.
	 */
	private String protocolType;
	private String deviceName;
	private String deviceType;
	/**
	 * The same code as the pairStatus passed to PairCallback.onPairResults, where 0 means success.
	 */
	private int pairStatus;
	private int deviceUserNumber;
	private int rssi;
	private int maxUserQuantity;
	/**
	 * Serialization only succeeds if the List implementation stored here is itself Serializable.
	 */
	private List<String> serviceUuid;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getBroadcastID() {
		return broadcastID;
	}

	public void setBroadcastID(String broadcastID) {
		this.broadcastID = broadcastID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public int getPairStatus() {
		return pairStatus;
	}

	public void setPairStatus(int pairStatus) {
		this.pairStatus = pairStatus;
	}

	public int getDeviceUserNumber() {
		return deviceUserNumber;
	}

	public void setDeviceUserNumber(int deviceUserNumber) {
		this.deviceUserNumber = deviceUserNumber;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getMaxUserQuantity() {
		return maxUserQuantity;
	}

	public void setMaxUserQuantity(int maxUserQuantity) {
		this.maxUserQuantity = maxUserQuantity;
	}

	public List<String> getServiceUuid() {
		return serviceUuid;
	}

	public void setServiceUuid(List<String> serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	@Override
	public String toString() {
		return "LsDeviceInfo [macAddress=" + macAddress + ", deviceId=" + deviceId + ", broadcastID=" + broadcastID + ", password=" + password + ", protocolType=" + protocolType + ", deviceName=" + deviceName + ", deviceType=" + deviceType + ", pairStatus=" + pairStatus + ", deviceUserNumber=" + deviceUserNumber + ", rssi=" + rssi + ", maxUserQuantity=" + maxUserQuantity + ", serviceUuid=" + serviceUuid + "]";
	}
}
