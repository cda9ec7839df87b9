package net.velsaro.app.api;

/**
 * 回应里的值的转换
 */
public class ValueUtils {

	/** 文字; null 为 "" */
	public static String toStr(Object value) {
		return value == null ? "" : value.toString();
	}

	/** 整数; 不是整数时为 defValue */
	public static int toInt(String value, int defValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
