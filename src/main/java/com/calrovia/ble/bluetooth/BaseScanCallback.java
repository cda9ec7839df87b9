package com.calrovia.ble.bluetooth;

/**
 * One LE advertisement as BleAdapter hands it to the scanner.
 */
public abstract class BaseScanCallback {
    public abstract void onScanResult(String deviceName, String macAddress, byte[] scanRecord, int rssi);
}
