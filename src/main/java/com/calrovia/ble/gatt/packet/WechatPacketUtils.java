package com.calrovia.ble.gatt.packet;

public class WechatPacketUtils {
}
