/*
 * Receives the bind result for BluetoothLeService, publishes it to BTLinkerUtils and connects to
 * UserInfor.sMacAddress; it clears the reference when the service is lost.
 */
package com.veltedor.lib.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.veltedor.btlinker.UserInfor;

class BleServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        BTLinkerUtils.m_btsBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
        // The connect below runs whether or not initialize succeeds.
        if (!BTLinkerUtils.m_btsBluetoothLeService.initialize()) {
            Log.e(BTLinkerUtils.Tag, "Unable to initialize Bluetooth");
        }
        // Connects to the saved device address once the service is bound.

        BTLinkerUtils.m_btsBluetoothLeService.connect(UserInfor.sMacAddress);

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Android calls this on unexpected loss of the service, not after unbindService.
        BTLinkerUtils.m_btsBluetoothLeService = null;
    }
}
