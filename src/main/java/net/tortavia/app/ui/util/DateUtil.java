/*
 * Turns a yyyy-MM-dd HH:mm:ss string into relative text using whole minutes since then. For
 * example, 150 minutes ago gives 2小时前, and 1440 or more gives month-day and time. Unparseable
 * input comes back unchanged.
 */
package net.tortavia.app.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发表时间的显示: 刚刚、N分钟前、N小时前, 更早的为"月-日 时:分"
 */
public class DateUtil {

	public static String formatTime(String time) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				return minutes / 60 + "小时前";
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
