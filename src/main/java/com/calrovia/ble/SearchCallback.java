package com.calrovia.ble;

public abstract class SearchCallback {
}
