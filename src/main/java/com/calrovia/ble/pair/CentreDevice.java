package com.calrovia.ble.pair;

public class CentreDevice {
}
