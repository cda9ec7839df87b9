package com.calrovia.ble.d.scale;

public class ProtocolRegistry {
}
