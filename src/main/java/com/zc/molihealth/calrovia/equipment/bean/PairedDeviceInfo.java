/*
 * Map from device ID to LsDeviceInfo, stored whole as JSON by DeviceBindChecker under this class's
 * name.
 */
package com.zc.molihealth.calrovia.equipment.bean;

import com.calrovia.ble.bean.LsDeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 已配对设备，以设备ID为键
 */
public class PairedDeviceInfo
{
    /**
     * Starts empty so a fresh instance can take entries at once; the setter can still make it
     * null.
     */
    private Map<String, LsDeviceInfo> pairedDeviceMap = new LinkedHashMap<String, LsDeviceInfo>();

    public Map<String, LsDeviceInfo> getPairedDeviceMap() { return pairedDeviceMap; }
    public void setPairedDeviceMap(Map<String, LsDeviceInfo> pairedDeviceMap) { this.pairedDeviceMap = pairedDeviceMap; }
}
