/*
 * Forwards window alpha and digit extraction to the MoliUtils methods of the same name.
 */
package com.zc.molihealth.utils;

import android.app.Activity;

/**
 * 与 MoliUtils 同名的工具方法
 */
public class CommonUtils {

	public static void setWindowAlpha(Activity activity, float alpha) {
		MoliUtils.setWindowAlpha(activity, alpha);
	}

	public static String extractDigits(String text) {
		return MoliUtils.extractDigits(text);
	}
}
