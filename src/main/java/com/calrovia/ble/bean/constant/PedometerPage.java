package com.calrovia.ble.bean.constant;

/**
 * Pedometer page
 *
 */
public enum PedometerPage {
	/**
	 * The time interface
	 */
	TIME(0),
	/**
	 * The step number screen
	 */
	STEP(1),
	/**
	 * The calorie screen
	 */
	CALORIE(2),
	/**
	 * The distance screen
	 */
	DISTANCE(3),
	/**
	 * The hear rate screen
	 */
	HEARTRATE(4);

	/**
	 * Kept explicit, so reordering the constants leaves each value unchanged. The values are
	 * currently 0 to 4 in declaration order.
	 */
	private int command;

	private PedometerPage(int command) {
		this.command = command;
	}

	public int getCommand() {
		return command;
	}
}
