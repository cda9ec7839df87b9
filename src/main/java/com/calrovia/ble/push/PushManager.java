package com.calrovia.ble.push;

public class PushManager {
}
