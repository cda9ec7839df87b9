/*
 * Builds LogInfo records at fixed levels and sends them to the console and to the action reporter.
 * The three device-event factories differ only in level, 3, 2 or 1, and each marks its record for
 * saving. createLogInfo sets only level and message. print writes the message to BleLog while
 * logToConsole is set, and forwards saved records, with MAC address, event type, success flag and
 * type, to ActionReporter.
 */
package com.calrovia.ble.log;

import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;

public abstract class BaseLogger {

	/**
	 * Clearing this stops print from writing to BleLog; reporting of saved records still happens.
	 */
	protected boolean logToConsole = true;

	public LogInfo createLogInfo(String log, int logLvel) {

		LogInfo logInfo = new LogInfo();

		logInfo.setLogLevel(logLvel);
		logInfo.setMessage(log);

		return logInfo;
	}

	public LogInfo createMessageLogInfo(String macAddress, String log, BleActionEventType eventType, String type, boolean isSuccess) {
		LogInfo logInfo = new LogInfo();
		logInfo.setLogLevel(3);
		logInfo.setMessage(log);
		logInfo.setEventType(eventType);
		logInfo.setMacAddress(macAddress);
		logInfo.setSaveFile(true);
		logInfo.setSuccess(isSuccess);
		logInfo.setType(type);

		return logInfo;
	}

	public LogInfo createVerboseLogInfo(String macAddress, String log, BleActionEventType eventType, String type, boolean isSuccess) {
		LogInfo logInfo = new LogInfo();
		logInfo.setLogLevel(2);
		logInfo.setMessage(log);
		logInfo.setEventType(eventType);
		logInfo.setMacAddress(macAddress);
		logInfo.setSaveFile(true);
		logInfo.setSuccess(isSuccess);
		logInfo.setType(type);
		return logInfo;
	}

	public LogInfo createInfoLogInfo(String macAddress, String log, BleActionEventType eventType, String type, boolean isSuccess) {
		LogInfo logInfo = new LogInfo();
		logInfo.setLogLevel(1);
		logInfo.setMessage(log);
		logInfo.setEventType(eventType);
		logInfo.setMacAddress(macAddress);
		logInfo.setSaveFile(true);
		logInfo.setSuccess(isSuccess);
		logInfo.setType(type);

		return logInfo;
	}

	public void print(LogInfo logInfo) {

		// A null record is dropped without logging or reporting.
		if (logInfo == null) {
			return;
		}

		if (logToConsole) {
			BleLog.log(this, logInfo.getMessage(), logInfo.getLogLevel());
		}
		if (logInfo.isSaveFile()) {

			ActionReporter.getInstance().report(logInfo.getMacAddress(), logInfo.getEventType(), logInfo.isSuccess(), logInfo.getMessage(), logInfo.getType());
		}

	}
}
