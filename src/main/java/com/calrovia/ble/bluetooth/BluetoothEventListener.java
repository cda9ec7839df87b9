/*
 * Callback for adapter on/off state changes and ACL connect or disconnect of devices.
 */
package com.calrovia.ble.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.constant.DeviceConnectState;

public interface BluetoothEventListener {
    void onBluetoothStateChanged(int currentState);

    void onDeviceConnectStateChanged(BluetoothDevice device, DeviceConnectState connectState);
}
