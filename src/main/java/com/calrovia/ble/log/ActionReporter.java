/*
 * Turns device action events into BleActionEvent records stamped with the current time and writes
 * each one to the Android debug log, prefixed by the MAC; nothing is stored. One lazily created
 * instance is shared, and addActionEvent, logActionEvent and reportAction all delegate to report.
 */
package com.calrovia.ble.log;

import android.util.Log;

import com.calrovia.ble.log.report.ReportUtils;
import com.calrovia.ble.log.report.bean.BleActionEvent;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.Date;

/**
 * Reports the action events of the devices (connect, write, push, upgrade...) to the log.
 */
public class ActionReporter {

	private static final String TAG = "ActionReporter";
	private static ActionReporter instance;

	private ActionReporter() {
	}

	/**
	 * Synchronized so that two threads calling it first at the same moment still get one instance.
	 */
	public static synchronized ActionReporter getInstance() {
		if (instance == null) {
			instance = new ActionReporter();
		}
		return instance;
	}

	/**
	 * mac may be null for events of no device; type names the data, e.g. a characteristic.
	 */
	public void report(String mac, BleActionEventType eventType, boolean success, String message, String type) {
		BleActionEvent event = new BleActionEvent();
		event.setEventType(eventType);
		event.setStatus(success ? "success" : "failure");
		event.setRemark(message);
		event.setDataType(type);
		// The start time is formatted with the format shared through ReportUtils, and each call
		// reports one occurrence, so the count is always 1.
		event.setStartTime(ReportUtils.defaultDateFormat.format(new Date()));
		event.setCount(1);
		// A null mac prints as the text null, as string concatenation does.
		Log.d(TAG, mac + " " + event);
	}

	public void addActionEvent(String mac, BleActionEventType eventType, boolean success, String message, String type) {
		report(mac, eventType, success, message, type);
	}

	public void logActionEvent(String mac, BleActionEventType eventType, boolean success, String message, String type) {
		report(mac, eventType, success, message, type);
	}

	public void reportAction(String mac, BleActionEventType eventType, boolean success, String message, String type) {
		report(mac, eventType, success, message, type);
	}
}
