/*
 * Callback interface that receives the phone number of a call being placed.
 */
package com.calrovia.ble.phone;

public interface OutgoingCallListener {
	void onOutgoingCall(String outGoingCallNumber);
}
