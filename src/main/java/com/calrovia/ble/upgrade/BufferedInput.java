package com.calrovia.ble.upgrade;

public class BufferedInput {
}
