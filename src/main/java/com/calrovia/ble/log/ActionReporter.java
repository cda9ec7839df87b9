package com.calrovia.ble.log;

public class ActionReporter {
}
