package com.calrovia.ble;

public class LsBleManager {
}
