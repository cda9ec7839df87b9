/*
 * Receives WeChat packets reassembled by the packet layer and hands each payload, without its
 * device address, to the WeightScaleConnection given at construction.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.gatt.packet.PacketDataListener;

/**
 * Whole WeChat packets reassembled from the scale's notifications.
 */
class BleListener extends PacketDataListener {
    final WeightScaleConnection connection;

    BleListener(WeightScaleConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onWechatMeasureData(String mac, String data) {
        connection.handleWechatResponse(data);
    }
}
