package com.calrovia.ble;

public interface OnStabilityDetectListener {
}
