/*
 * Converts any value to its display text and turns null into an empty string.
 */
package net.velsaro.app.api;

/**
 * 记录字段的显示
 */
public class DocUtils {

	/** 显示用的文字: 空值为 "" */
	public static String getText(Object value) {
		return value == null ? "" : value.toString();
	}
}
