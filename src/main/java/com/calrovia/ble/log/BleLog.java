package com.calrovia.ble.log;

import android.util.Log;

/**
 * The SDK's log. Level 1 is an error or a milestone, 2 information, 3 detail. Lines are also
 * kept in a buffer that an upgrade run clears and flushes as one block.
 */
public class BleLog {

	private static final String TAG = "BleLog";
	private static final int MAX_BUFFER = 64 * 1024;
	private static final StringBuilder buffer = new StringBuilder();

	private BleLog() {
	}

	/**
	 * tag is the logging object, its class, or null.
	 */
	public static void log(Object tag, String message, int level) {
		String name = tag == null ? TAG : (tag instanceof Class ? ((Class) tag).getSimpleName() : tag.getClass().getSimpleName());
		int priority = level <= 1 ? Log.WARN : (level == 2 ? Log.INFO : Log.DEBUG);
		Log.println(priority, name, String.valueOf(message));
		synchronized (buffer) {
			if (buffer.length() > MAX_BUFFER) {
				buffer.setLength(0);
			}
			buffer.append(name).append(": ").append(message).append('\n');
		}
	}

	public static void logMessage(Object tag, String message, int level) {
		log(tag, message, level);
	}

	public static void print(Object tag, String message, int level) {
		log(tag, message, level);
	}

	public static void printLog(Object tag, String message, int level) {
		log(tag, message, level);
	}

	public static void write(Object tag, String message, int level) {
		log(tag, message, level);
	}

	public static void clear() {
		synchronized (buffer) {
			buffer.setLength(0);
		}
	}

	/**
	 * Writes the buffered lines as one entry and empties the buffer.
	 */
	public static void flush() {
		synchronized (buffer) {
			if (buffer.length() > 0) {
				Log.i(TAG, buffer.toString());
				buffer.setLength(0);
			}
		}
	}
}
