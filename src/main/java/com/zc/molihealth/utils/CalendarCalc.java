/*
 * Gregorian calendar helpers for a month view: leap years, days per month and weekday numbers.
 * Months run 1 to 12. Every weekday method goes through getWeekdayOfDate, which turns Calendar's
 * Sunday-first numbering into Monday 1 through Sunday 7.
 */
package com.zc.molihealth.utils;

import java.util.Calendar;

/**
 * 日历计算：星期为 1(周一) 到 7(周日)
 */
public class CalendarCalc {

	/**
	 * For example, 1900 is not a leap year, while 2000 and 2024 are.
	 */
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/** 某月天数 */
	public int getDaysOfMonth(boolean leapYear, int month) {
		switch (month) {
		case 2:
			return leapYear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	public int getMonthDays(boolean leapYear, int month) {
		return getDaysOfMonth(leapYear, month);
	}

	/** 某日是星期几 */
	public int getWeekdayOfDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day so only the given date is set; Calendar months are
		// zero-based, hence month - 1.
		c.clear();
		c.set(year, month - 1, day);
		// Calendar.SUNDAY is 1, which becomes 0 and is mapped to 7; MONDAY 2 becomes 1.
		int w = c.get(Calendar.DAY_OF_WEEK) - 1;
		return w == 0 ? 7 : w;
	}

	/** 某月 1 日是星期几 */
	public int getFirstWeekdayOfMonth(int year, int month) {
		return getWeekdayOfDate(year, month, 1);
	}

	public int getFirstWeekday(int year, int month) {
		return getFirstWeekdayOfMonth(year, month);
	}

	/** 某月最后一天 (days 日) 是星期几 */
	public int getLastWeekdayOf(int year, int month, int days) {
		return getWeekdayOfDate(year, month, days);
	}
}
