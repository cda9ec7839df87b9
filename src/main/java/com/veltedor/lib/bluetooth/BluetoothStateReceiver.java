/*
 * Tracks ACL link events for the device whose address matches UserInfor.sMacAddress; events for
 * other devices are ignored. On connect it sets BTLinkerUtils' connected flag and broadcasts
 * "connected". On disconnect it clears the flag, broadcasts "disconnected" and starts
 * ConnectThread unless one is already running.
 */
package com.veltedor.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltedor.btlinker.UserInfor;

/**
 * description: 监听BLE的状态
 */
class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Read for every action; the two ACL actions carry this extra.
        BluetoothDevice device = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {// 如果蓝牙连接上具体设备
            if (device.getAddress() != null
                    && device.getAddress().equals(UserInfor.sMacAddress)) {
                BTLinkerUtils.SetConnectState(true);
                BTLinkerUtils.ConnectStateBroadcast(true);
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {// 如果蓝牙连接断开到具体设备
            if (device.getAddress() != null
                    && device.getAddress().equals(UserInfor.sMacAddress)) {

                BTLinkerUtils.SetConnectState(false);
                BTLinkerUtils.ConnectStateBroadcast(false);
                // ConnectThread only sets this flag to false once its run begins, so the check
                // covers loops that have already started.
                if (BTLinkerUtils.m_bThreadConnectStop)
                    BTLinkerUtils.ConnectThreadStart();
            }
        } else if (action.equals(BluetoothAdapter.STATE_ON)) {

        } else if (action.equals(BluetoothAdapter.STATE_OFF)) {

        }

    }

}
