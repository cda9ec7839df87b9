/*
 * Persists objects as fastjson JSON strings in one private SharedPreferences file, under
 * caller-given keys for settings and under PairedDeviceInfo's class name for the paired-device
 * map. The read and write helpers parse and serialize. The synchronized add and remove methods do
 * a read-modify-write on the map and commit it back, and isBound scans the stored devices for a
 * broadcast ID.
 */
package com.zc.molihealth.calrovia.equipment;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.zc.molihealth.calrovia.equipment.bean.DeviceSettings;
import com.zc.molihealth.calrovia.equipment.bean.PairedDeviceInfo;

/**
 * 设备设置与已配对设备的本地存储（SharedPreferences 中的 JSON）
 */
public class DeviceBindChecker {
    /**
     * All reads and writes in this class go to this one preferences file.
     */
    private static final String PREFS = "calrovia_equipment";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static <T> T read(Context context, String key, Class<T> cls) {
        String json = prefs(context).getString(key, null);
        // A missing key yields null rather than an empty object, so callers must handle null.
        return json == null ? null : JSON.parseObject(json, cls);
    }

    private static void write(Context context, String key, Object value) {
        // A null value stores null, which SharedPreferences treats as removing the key; commit
        // writes synchronously before returning.
        prefs(context).edit().putString(key, value == null ? null : JSON.toJSONString(value)).commit();
    }

    public static DeviceSettings readSettings(Context context, String key) {
        return read(context, key, DeviceSettings.class);
    }

    public static void saveSettings(Context context, String key, DeviceSettings settings) {
        write(context, key, settings);
    }

    public static PairedDeviceInfo readPairedDeviceInfo(Context context, String key) {
        return read(context, key, PairedDeviceInfo.class);
    }

    /**
     * Gives the same result as readPairedDeviceInfo, to which it only delegates.
     */
    public static PairedDeviceInfo loadPairedDeviceInfo(Context context, String key) {
        return readPairedDeviceInfo(context, key);
    }

    /**
     * Synchronized on the class so two adds cannot read the same old map and overwrite each
     * other's entry; removePairedDevice holds the same lock.
     */
    public static synchronized void addPairedDevice(Context context, LsDeviceInfo device) {
        String key = PairedDeviceInfo.class.getName();
        PairedDeviceInfo info = readPairedDeviceInfo(context, key);
        if (info == null) {
            info = new PairedDeviceInfo();
        }
        // Keyed by device ID, so adding a device whose ID is already stored replaces the old
        // entry.
        info.getPairedDeviceMap().put(device.getDeviceId(), device);
        write(context, key, info);
    }

    public static synchronized void removePairedDevice(Context context, String deviceId) {
        String key = PairedDeviceInfo.class.getName();
        PairedDeviceInfo info = readPairedDeviceInfo(context, key);
        // Writes back only when an entry was actually removed, so an unknown ID leaves storage
        // untouched.
        if (info != null && info.getPairedDeviceMap() != null && info.getPairedDeviceMap().remove(deviceId) != null) {
            write(context, key, info);
        }
    }

    /**
     * Compares the broadcast ID of each stored device rather than the map key; a null broadcastId
     * or nothing stored gives false.
     */
    public static boolean isBound(Context context, String broadcastId) {
        PairedDeviceInfo info = readPairedDeviceInfo(context, PairedDeviceInfo.class.getName());
        if (broadcastId == null || info == null || info.getPairedDeviceMap() == null) {
            return false;
        }
        for (LsDeviceInfo device : info.getPairedDeviceMap().values()) {
            if (device != null && broadcastId.equals(device.getBroadcastID())) {
                return true;
            }
        }
        return false;
    }
}
