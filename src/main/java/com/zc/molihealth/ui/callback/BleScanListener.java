package com.zc.molihealth.ui.callback;

import com.calrovia.ble.bean.LsDeviceInfo;

import java.util.List;

/**
 * Receives scan results from the CalroVia BLE library: single devices, untyped lists and
 * completion.
 */
public interface BleScanListener {
    void onDeviceFound(LsDeviceInfo deviceInfo);
    void onDeviceListFound(List deviceInfoList);
    void onScanComplete();
}
