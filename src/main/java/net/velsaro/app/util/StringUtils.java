/*
 * Provides three string helpers: a blank test that also treats the literal text null (any case) as
 * empty, integer parsing that falls back to a default, and reading a whole stream as UTF-8.
 */
package net.velsaro.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}

	public static int toInt(String s, int defValue) {
		try {
			// Any failure returns defValue, including a null s (NullPointerException) or text such
			// as 1.5. Surrounding spaces are trimmed first, so " 42 " gives 42.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 读出整个流 (UTF-8) 并关闭它 */
	public static String readString(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop stops when read returns 0 or -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed even when reading throws, so callers cannot reuse it
			// afterwards.
			in.close();
		}
	}

	public static String inputStreamToString(InputStream in) throws IOException {
		return readString(in);
	}
}
