package com.calrovia.ble.push;

public abstract class BasePushListener {
}
