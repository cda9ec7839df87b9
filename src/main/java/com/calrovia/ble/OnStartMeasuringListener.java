package com.calrovia.ble;

public interface OnStartMeasuringListener {
}
