package com.calrovia.ble.parser;

public class PacketParser {
}
