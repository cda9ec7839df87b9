package com.calrovia.ble.connection;

import android.bluetooth.BluetoothGatt;

import com.calrovia.ble.gatt.callback.BaseBleWorker;

import java.util.List;

/**
 * 设备连接状态各事件的回调接口: 设备连接成功, 连接断开以及gatt状态改变
 */
public interface ConnectionCallback {
    /**
     * 设备连接成功时发送的消息回调.
     *
     * @param deviceAddress   蓝牙源地址
     * @param protocolHandler 协议工作类
     */
    void onDeviceConnected(String deviceAddress, BaseBleWorker protocolHandler);

    /**
     * 设备断开时的回调.
     *
     * @param deviceAddress   蓝牙源地址
     * @param protocolHandler 协议工作类
     */
    void onDeviceDisconnected(String deviceAddress, BaseBleWorker protocolHandler);

    /**
     * 设备gatt状态改变的回调
     *
     * @param gatt            蓝牙gatt对象
     * @param gattStatus      gatt状态值
     * @param connectStatus   连接状态
     * @param gattServices    gatt服务列表
     * @param protocolHandler 协议工作类
     */
    void onGattStatusChanged(BluetoothGatt gatt, int gattStatus, int connectStatus, List gattServices, BaseBleWorker protocolHandler);
}
