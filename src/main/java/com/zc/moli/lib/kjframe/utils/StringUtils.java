/*
 * String checks and conversions: blank, name and emoji tests, int parsing with a fallback, and
 * formatting of the current time or a stored timestamp into relative Chinese wording.
 */
package com.zc.moli.lib.kjframe.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

    /**
     * Two alternatives, each matched against the whole string: two or more CJK ideographs with
     * optional parts after a middle dot, or Latin-letter words joined by single spaces.
     */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]{2,}(·[\\u4e00-\\u9fa5]+)*$|^[A-Za-z]+( [A-Za-z]+)*$");

    public static boolean isEmpty(CharSequence input) {
        // Whitespace-only input counts as empty.
        return input == null || input.toString().trim().length() == 0;
    }

    public static int toInt(String str, int defValue) {
        try {
            // Any failure, whether a null str throwing on trim or text that isn't a number,
            // returns defValue.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 以给定的格式返回当前时间, 如 "HH" 返回当前小时
     */
    public static String getDataTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 时间转为友好显示(刚刚、n分钟前、n小时前、昨天、前天、n天前或日期)
     */
    public static String friendlyTime(String sdate) {
        Date time;
        try {
            // Unparseable or null input is returned as it was given.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(sdate);
        } catch (ParseException | NullPointerException e) {
            return sdate;
        }
        long diff = System.currentTimeMillis() - time.getTime();
        Calendar today = Calendar.getInstance();
        // today becomes local midnight, the boundary between minute/hour wording and day counts.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (time.getTime() >= today.getTimeInMillis()) {
            if (diff < 60000L) return "刚刚";
            if (diff < 3600000L) return diff / 60000L + "分钟前";
            return diff / 3600000L + "小时前";
        }
        // Days are counted back from midnight, plus one. For example, 23:00 yesterday is 1 hour
        // before midnight, so 0 + 1 = 1 gives 昨天, and 50 hours before midnight gives 2 + 1 = 3, so
        // 3天前.
        int days = (int) ((today.getTimeInMillis() - time.getTime()) / 86400000L) + 1;
        if (days == 1) return "昨天";
        if (days == 2) return "前天";
        if (days <= 10) return days + "天前";
        // Past 10 days, only the date is shown.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);
    }

    /**
     * 是否为真实姓名: 两个以上汉字(可含间隔号), 或以空格分隔的英文字母
     */
    public static boolean isName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /**
     * 是否含有表情符号(代理对或杂项符号区的字符)
     */
    public static boolean containsEmoji(String source) {
        if (source == null) return false;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // Surrogate halves cover characters outside the Basic Multilingual Plane, and each
            // char is also checked against the two symbol ranges.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2300 && c <= 0x23FF)) {
                return true;
            }
        }
        return false;
    }
}
