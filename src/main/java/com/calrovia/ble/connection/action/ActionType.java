/*
 * Outcome category of a recorded connection action, each constant holding an int code;
 * CentreMessageHandler stamps CONNECTION_BLOCKING on a failed connection.
 */
package com.calrovia.ble.connection.action;

public enum ActionType {
	
	UNKNOWN(0xA0) ,CONNECTION_ERROR(0xA1) ,CONNECTION_TIMEOUTS(0xA2) , CONNECTION_BLOCKING(0xA3),
	DISCOVER_SERVICE_FAILURE(0xA4), INSTANT_DISCONNECT(0xA5), SHORT_DISCONNECT(0xA6), CONNECTION_SUCCESS(0xA7), PROGRAM_EXCEPTION(0xA8), RESTART_BLUETOOTH_WITH_CODE(0xA9),
	
	RESTART_BLUETOOTH(0xA10), CLOSE_BLUETOOTH_WITH_CODE(0xA11), CLOSE_BLUETOOTH(0xA12);
	private int code;
	
	private ActionType(int code){
		this.code = code;
	}
}
