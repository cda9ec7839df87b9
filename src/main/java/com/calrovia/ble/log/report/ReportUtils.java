package com.calrovia.ble.log.report;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats shared by the action reports.
 */
public class ReportUtils {

	public static final SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private ReportUtils() {
	}
}
