/*
 * Holds a battery level and voltage fixed at construction, plus a settable raw reply.
 */
package com.calrovia.ble.bean;

/**
 * Battery level and voltage; -1 when the reply carried none. sourceData is the raw reply.
 */
public class PedometerVoltage {

	private int quantity;
	private float voltage;
	/**
	 * The constructor does not set it, so it stays null until setSourceData is called, and
	 * toString then prints null.
	 */
	private byte[] sourceData;

	public PedometerVoltage(int quantity, float voltage) {
		this.quantity = quantity;
		this.voltage = voltage;
	}

	public byte[] getSourceData() {
		return sourceData;
	}

	public void setSourceData(byte[] sourceData) {
		this.sourceData = sourceData;
	}

	public int getFlag() {
		return quantity;
	}

	public float getValue() {
		return voltage;
	}

	/**
	 * With quantity 80 and voltage -1 this returns false; both values must be at least 0.
	 */
	public boolean isValid() {
		return quantity >= 0 && voltage >= 0;
	}

	@Override
	public String toString() {
		return "PedometerVoltage [quantity=" + quantity + ", voltage=" + voltage + ", sourceData=" + java.util.Arrays.toString(sourceData) + "]";
	}
}
