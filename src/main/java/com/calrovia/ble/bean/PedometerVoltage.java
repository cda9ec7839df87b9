package com.calrovia.ble.bean;

/**
 * Battery level and voltage; -1 when the reply carried none.
 */
public class PedometerVoltage {

	private int quantity;
	private float voltage;
	private String sourceData;

	public PedometerVoltage(int quantity, float voltage) {
		this.quantity = quantity;
		this.voltage = voltage;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public float getVoltage() {
		return voltage;
	}

	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}

	public String getSourceData() {
		return sourceData;
	}

	public void setSourceData(String sourceData) {
		this.sourceData = sourceData;
	}

	public int getFlag() {
		return quantity;
	}

	public float getValue() {
		return voltage;
	}

	public boolean isValid() {
		return quantity >= 0 && voltage >= 0;
	}

	@Override
	public String toString() {
		return "PedometerVoltage [quantity=" + quantity + ", voltage=" + voltage + ", sourceData=" + sourceData + "]";
	}
}
