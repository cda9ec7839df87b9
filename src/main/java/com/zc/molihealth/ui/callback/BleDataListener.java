/*
 * Callback for BLE events: each packet with its profile and sender MAC, plus connection changes
 * per device.
 */
package com.zc.molihealth.ui.callback;

import com.calrovia.ble.bean.constant.PacketProfile;

public interface BleDataListener {
    void onPacketReceived(Object data, PacketProfile profile, String deviceMac);
    void onStateChanged(String macAddress, String deviceName, boolean isConnected);
}
