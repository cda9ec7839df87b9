package com.calrovia.ble.command;

public class BleUtils {
}
