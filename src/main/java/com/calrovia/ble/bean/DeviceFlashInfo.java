/*
 * Describes a region of device flash to query, by info type and start and end address.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.FlashInfoType;

/**
 * A flash region to query; addresses are hex text.
 */
public class DeviceFlashInfo {

	private FlashInfoType flashInfoType;
	/**
	 * No check is made that the start address is below the end or that either is valid hex.
	 */
	private String startAddress;
	private String endAddress;

	public FlashInfoType getFlashInfoType() {
		return flashInfoType;
	}

	public void setFlashInfoType(FlashInfoType flashInfoType) {
		this.flashInfoType = flashInfoType;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	@Override
	public String toString() {
		return "DeviceFlashInfo [flashInfoType=" + flashInfoType + ", startAddress=" + startAddress + ", endAddress=" + endAddress + "]";
	}
}
