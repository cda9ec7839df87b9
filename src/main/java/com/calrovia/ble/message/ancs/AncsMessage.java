package com.calrovia.ble.message.ancs;

public class AncsMessage {
}
