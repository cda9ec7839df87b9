package com.calrovia.ble.scan;

public class BleScanner {
}
