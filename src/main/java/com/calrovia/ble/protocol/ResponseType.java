package com.calrovia.ble.protocol;

/**
 * What a written packet answers, so its write result can be routed.
 */
public enum ResponseType {
	UNKNOWN,
	RESPONSE_A5_AUTH,
	RESPONSE_A5_DATA_CONFIRM,
	RESPONSE_WECHAT_INIT,
	RESPONSE_WECHAT_AUTH,
	RESPONSE_WECHAT_DATA_CONFIRM,
	RESPONSE_PUSH_COMMAND,
	RESPONSE_CALL_MESSAGE,
	RESPONSE_QUERY_MESSAGE;
}
