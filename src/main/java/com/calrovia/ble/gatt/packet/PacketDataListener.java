package com.calrovia.ble.gatt.packet;

public abstract class PacketDataListener {
}
