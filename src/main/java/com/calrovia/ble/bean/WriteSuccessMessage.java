/*
 * Mutable record of one completed write: the device's MAC address, device id, member id and the
 * kind of user info written. Each field is filled through its setter and read through its getter,
 * and toString joins all four for logging.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.ProductUserInfoType;

public class WriteSuccessMessage {

	/**
	 * 设备mac地址
	 */
	private String macAddress;

	/**
	 * 设备id
	 */
	private String deviceId;

	/**
	 * 用户id
	 */
	private String memberId;

	/**
	 * 写入消息类型
	 */
	private ProductUserInfoType userInfoType;

	public String getDeviceId() {
		return deviceId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getMemberId() {
		return memberId;
	}

	public ProductUserInfoType getUserInfoType() {
		return userInfoType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setUserInfoType(ProductUserInfoType userInfoType) {
		this.userInfoType = userInfoType;
	}

	@Override
	public String toString() {
		// Unset fields show as the text null, because string concatenation prints null references
		// that way.
		return "WriteSuccessMessage [macAddress=" + macAddress + ", deviceId=" + deviceId + ", memberId=" + memberId + ", userInfoType=" + userInfoType + "]";
	}

}
