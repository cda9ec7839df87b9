package com.calrovia.ble.phone;

public interface OutgoingCallListener {
}
