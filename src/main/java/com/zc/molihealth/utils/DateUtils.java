/*
 * Formats and parses dates as text with two fixed patterns, date and date-time, using Locale.CHINA
 * and the default time zone. Most public methods are aliases of getCurrentDate, getCurrentTime or
 * parseDateMillis. A new SimpleDateFormat is made on each call, so no formatter instance is shared
 * between callers.
 */
package com.zc.molihealth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期为 yyyy-MM-dd，时间为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Every formatting method routes through here, so the locale is set in one place.
	 */
	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 今天 yyyy-MM-dd */
	public static String getCurrentDate() {
		return format(DATE, new Date());
	}

	public static String currentDate() {
		return getCurrentDate();
	}

	public static String getToday() {
		return getCurrentDate();
	}

	public static String getTodayDate() {
		return getCurrentDate();
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return format(DATE_TIME, new Date());
	}

	public static String getCurrentDateTime() {
		return getCurrentTime();
	}

	public static String getNowDateTime() {
		return getCurrentTime();
	}

	public static String getNowTime() {
		return getCurrentTime();
	}

	/** 相对今天 days 天的日期 yyyy-MM-dd */
	public static String getDateOffset(int days) {
		// The first 10 characters of the date-time text are exactly its yyyy-MM-dd part.
		return getOffsetDateTime(days).substring(0, 10);
	}

	/** 相对现在 days 天的时间 yyyy-MM-dd HH:mm:ss */
	public static String getOffsetDateTime(int days) {
		Calendar c = Calendar.getInstance();
		// Negative days go back in time, and Calendar carries the change across month and year
		// ends.
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(DATE_TIME, c.getTime());
	}

	public static String formatDate(Date date) {
		return format(DATE, date);
	}

	public static String formatDateTime(Date date) {
		return format(DATE_TIME, date);
	}

	/** 时分 HH:mm */
	public static String formatTime(Date date) {
		return format("HH:mm", date);
	}

	/** yyyy-MM-dd HH:mm:ss 转毫秒，格式不对返回0 */
	public static long parseDateMillis(String time) {
		// Text that does not match gives 0, the same value as the epoch.
		try {
			return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static long toMillis(String time) {
		return parseDateMillis(time);
	}

	/** yyyy-MM-dd HH:mm:ss 转秒 */
	public static long toTimestamp(String time) {
		// Integer division drops the milliseconds.
		return parseDateMillis(time) / 1000;
	}

	/** 两个时间之差（end - start），毫秒 */
	public static long getDurationMillis(String end, String start) {
		// Each side is parsed separately, so an unparseable side counts as 0.
		return parseDateMillis(end) - parseDateMillis(start);
	}

	/** 由生日 yyyy-MM-dd 算周岁 */
	public static int getAge(String birthday) throws ParseException {
		// Throws ParseException when the birthday text does not match yyyy-MM-dd.
		Calendar birth = Calendar.getInstance();
		birth.setTime(new SimpleDateFormat(DATE, Locale.CHINA).parse(birthday));
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// One year is taken off if this year's birthday has not come yet. For example, born on day
		// 10 of a month and today is day 9 of that month gives the year difference minus 1.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
}
