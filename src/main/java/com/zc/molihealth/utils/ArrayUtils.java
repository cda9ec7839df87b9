/*
 * Forwards to MoliUtils.indexOfString: first equal index, or -1.
 */
package com.zc.molihealth.utils;

/**
 * 数组工具
 */
public class ArrayUtils {

	public static int indexOfString(String[] array, String value) {
		return MoliUtils.indexOfString(array, value);
	}
}
