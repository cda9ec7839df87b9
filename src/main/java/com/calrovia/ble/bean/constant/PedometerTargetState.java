package com.calrovia.ble.bean.constant;

/**
 * Kind of week target with its command byte.
 */
public enum PedometerTargetState {
	STEP(1),
	CALORIES_KAL(2),
	DISTANCE_M(3),
	EXERCISE_AMOUNT(4);

	private final int value;

	private PedometerTargetState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
