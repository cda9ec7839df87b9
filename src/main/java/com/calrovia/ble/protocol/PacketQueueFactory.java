package com.calrovia.ble.protocol;

public class PacketQueueFactory {
}
