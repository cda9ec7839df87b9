/*
 * Stores one LsDeviceInfo through DeviceBindChecker.addPairedDevice on a background thread,
 * keeping the SharedPreferences commit off the UI thread; execute parameters are ignored.
 */
package com.zc.molihealth.calrovia.equipment;

import android.content.Context;
import android.os.AsyncTask;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * 后台保存已绑定的设备
 */
public class DeviceBindTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;
    private final LsDeviceInfo device;

    public DeviceBindTask(Context context, LsDeviceInfo device) {
        this.context = context;
        this.device = device;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // A missing device or ID returns false and stores nothing, since the ID is the map key.
        if (device == null || device.getDeviceId() == null) {
            return false;
        }
        DeviceBindChecker.addPairedDevice(context, device);
        return true;
    }
}
