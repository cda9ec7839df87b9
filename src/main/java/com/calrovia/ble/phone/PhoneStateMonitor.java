package com.calrovia.ble.phone;

public class PhoneStateMonitor {
}
