/*
 * Holds one scan result as address, name, RSSI and raw advertisement bytes.
 */
package com.calrovia.ble.bean;

/**
 * One scan result: address, name, rssi and the raw advertisement.
 */
public class BleScanResults {

	private String address;
	private String name;
	private int rssi;
	/**
	 * The array is stored as given, with no copy, so later changes by the caller show through.
	 */
	private byte[] scanRecord;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	@Override
	public String toString() {
		// Concatenating a byte[] prints its type and identity hash code, not the advertisement
		// bytes.
		return "BleScanResults [address=" + address + ", name=" + name + ", rssi=" + rssi + ", scanRecord=" + scanRecord + "]";
	}
}
