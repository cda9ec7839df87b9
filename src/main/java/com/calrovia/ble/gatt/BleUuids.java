package com.calrovia.ble.gatt;

public class BleUuids {
}
