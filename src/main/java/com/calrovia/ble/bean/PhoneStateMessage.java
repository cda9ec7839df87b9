/*
 * Mutable pair of a call number and a PhoneState enum value, with plain accessors and a toString;
 * nothing checks that a number is present for any state.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PhoneState;

/**
 * A phone state change to push to a device.
 */
public class PhoneStateMessage {

	private String callNumber;
	private PhoneState phoneState;

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public PhoneState getPhoneState() {
		return phoneState;
	}

	public void setPhoneState(PhoneState phoneState) {
		this.phoneState = phoneState;
	}

	@Override
	public String toString() {
		return "PhoneStateMessage [callNumber=" + callNumber + ", phoneState=" + phoneState + "]";
	}
}
