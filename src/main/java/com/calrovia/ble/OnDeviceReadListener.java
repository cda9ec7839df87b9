package com.calrovia.ble;

public interface OnDeviceReadListener {
}
