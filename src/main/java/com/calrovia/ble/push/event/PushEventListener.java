package com.calrovia.ble.push.event;

public class PushEventListener {
}
