package com.calrovia.ble.core;

/**
 * Timeouts of the SDK in milliseconds.
 */
public class BleConstants {

	/**
	 * How long a connected device may take to send its login request or first packet.
	 */
	public static final long CONNECTION_REQUEST_TIME = 10 * 1000L;

	/**
	 * How long a pairing may wait for the device's answers.
	 */
	public static final long DEVICE_PAIR_TIME_OUT = 30 * 1000L;

	/**
	 * How long a link must hold before it counts as stable.
	 */
	public static final long CONNECTION_STABLE_TIME = 5 * 1000L;

	private BleConstants() {
	}
}
