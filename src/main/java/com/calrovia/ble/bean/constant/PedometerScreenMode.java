package com.calrovia.ble.bean.constant;

/**
 * Pedometer screen mode
 *
 */
public enum PedometerScreenMode {
	/**
	 *The landscape screen
	 */
	LANDSCAPE(0),
	/**
	 *The vertical screen
	 */
	PORTRAIT(1);

	/**
	 * Kept explicit, so reordering the constants leaves each value unchanged.
	 */
	private int command;

	private PedometerScreenMode(int command) {
		this.command = command;
	}

	public int getCommand() {
		return command;
	}
}
