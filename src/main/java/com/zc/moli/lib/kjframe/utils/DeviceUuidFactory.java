/*
 * Gives one device UUID for the app: the first construction reads it from preferences, or creates
 * and stores a random one. Later constructions and getDeviceUuid reuse the static value.
 */
package com.zc.moli.lib.kjframe.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 设备唯一标识: 首次生成随机UUID并保存在配置文件中, 之后读取同一个值
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        // Locking on the class stops two first constructions from each creating and writing a
        // different id.
        synchronized (DeviceUuidFactory.class) {
            if (uuid == null) {
                String id = PreferenceHelper.readString(context, PREFS_FILE, PREFS_DEVICE_ID);
                // No stored entry means this is the first run, so a new id is made and written
                // before it is parsed.
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    PreferenceHelper.write(context, PREFS_FILE, PREFS_DEVICE_ID, id);
                }
                uuid = UUID.fromString(id);
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
