package com.calrovia.ble;

public interface OnDeviceUpgradeListener {
}
