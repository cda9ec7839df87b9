package com.calrovia.ble.message.ancs;

/**
 * ANCS notification kinds.
 */
public enum AncsNotifyType {
	Message,
	Call,
	Other;
}
