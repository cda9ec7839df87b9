package com.calrovia.ble.core;

public class BleConstants {
}
