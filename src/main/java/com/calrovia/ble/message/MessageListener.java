package com.calrovia.ble.message;

public abstract class MessageListener {
}
