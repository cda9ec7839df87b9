/*
 * Declares what a device link must offer: its connection state, a reset and its device id, plus
 * shared constants for response codes, message identifiers and a default serial number.
 */
package com.calrovia.ble.gatt.callback;

import com.calrovia.ble.bean.constant.DeviceConnectState;

public interface DeviceLinkController {

	public final static String DEFAULT_PUSH_PACKET_SERILNUMBER = "8000";
	
	public static final int MSG_CALLBACKS_DATA_PACKET= 1;
	public static final int MSG_CALLBACK_MEASURE_DATA= 2;
	public static final int MSG_CALLBACK_VOLTAGE= 3;
		
	public final static String RESPONSE_SUCCESS = "01";

	public final static String RESPONSE_FAILED = "00";
	
	public final static String MOMBO_PLUS_COMMAND_VERSION = "AA01";
	
	public abstract DeviceConnectState getConnectState();

	void reset();

	String getDeviceId();

	
}
