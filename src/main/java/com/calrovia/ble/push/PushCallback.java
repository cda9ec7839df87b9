package com.calrovia.ble.push;

public interface PushCallback {
}
