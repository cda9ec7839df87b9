/*
 * ReplacementTransformationMethod swaps each char in LOWER for the char at the same index in
 * UPPER, so both arrays must keep the same length and order.
 */
package net.tortavia.app.ui.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框中的小写字母显示为大写 (文字本身不变)
 */
public class HIToUpperCaseTransformationMethod extends ReplacementTransformationMethod {

	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
