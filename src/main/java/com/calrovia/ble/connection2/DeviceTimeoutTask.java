package com.calrovia.ble.connection2;

public class DeviceTimeoutTask {
}
