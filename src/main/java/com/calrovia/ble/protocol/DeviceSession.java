/*
 * Holds the Bluetooth device and its LsDeviceInfo for one session; each accessor locks the
 * session, so a write on one thread is seen by reads on another, but the two fields change in
 * separate calls.
 */
package com.calrovia.ble.protocol;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 *         设备信息
 */
public class DeviceSession {
    private BluetoothDevice bluetoothDevice;
    private LsDeviceInfo deviceInfo;


    public BluetoothDevice getBluetoothDevice() {
        synchronized (this) {
            return bluetoothDevice;
        }

    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        synchronized (this) {
            this.bluetoothDevice = bluetoothDevice;
        }
    }

    public void setDeviceInfo(LsDeviceInfo deviceInfo) {
        synchronized (this) {
            this.deviceInfo = deviceInfo;
        }
    }

    public LsDeviceInfo getDeviceInfo() {
        synchronized (this) {
            return deviceInfo;
        }
    }

}
