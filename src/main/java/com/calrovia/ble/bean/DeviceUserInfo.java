/*
 * Holds a numbered user slot on a device, optionally linked to a device id and member id.
 */
package com.calrovia.ble.bean;

/**
 * A user slot on a device.
 */
public class DeviceUserInfo {

	private int userNumber;
	private String userName;
	private String deviceId;
	private String memberId;

	/**
	 * deviceId and memberId are left null until their setters are called.
	 */
	public DeviceUserInfo(int userNumber, String userName) {
		this.userNumber = userNumber;
		this.userName = userName;
	}

	public int getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(int userNumber) {
		this.userNumber = userNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	@Override
	public String toString() {
		return "DeviceUserInfo [userNumber=" + userNumber + ", userName=" + userName + ", deviceId=" + deviceId + ", memberId=" + memberId + "]";
	}
}
