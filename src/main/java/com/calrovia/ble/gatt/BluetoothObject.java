/*
 * Mutable pair of a MAC address string and its GattClient, with no checks on either; toString
 * prints both, the client through its own toString.
 */
package com.calrovia.ble.gatt;

public class BluetoothObject {
	private String macAddress;
	private GattClient gatt;

	public String getMacAddress() {
		return macAddress;
	}

	public void setGatt(GattClient gatt) {
		this.gatt = gatt;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public GattClient getGatt() {
		return this.gatt;
	}

	@Override
	public String toString() {
		return "BluetoothObject [macAddress=" + macAddress + ", gattObj=" + this.gatt + "]";
	}
}
