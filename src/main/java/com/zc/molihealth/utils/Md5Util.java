/*
 * Computes MD5 digests with the standard MessageDigest and renders the 16 digest bytes as 32
 * lowercase hex characters; any exception, including one from a null string, makes either method
 * return null.
 */
package com.zc.molihealth.utils;

import java.security.MessageDigest;

/**   
 * <p>Title: Md5Util</p>    
 * <p>Description: md5加密 </p>   
 */
public class Md5Util {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * md5加密
	 * @param s
	 * @return
	 */
	public static String md5(String s) {
		String result = null;
		try {
			result = md5Hex(s.getBytes());
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 计算字节数组的md5值并返回十六进制字符串
	 * 
	 * @param bytes
	 * @return
	 */
	public static String md5Hex(byte[] bytes) {
		String result = null;
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(bytes);
			bytes = messagedigest.digest();
			char chars[] = new char[32];
			for (int i = 0, j = 0; i < 16; i++) {
				byte b = bytes[i];
				// Each byte yields its high nibble, then its low one; the mask drops the
				// sign-extended bits, so byte 0xAB gives "ab".
				chars[j++] = HEX_DIGITS[b >>> 4 & 0xf];
				chars[j++] = HEX_DIGITS[b & 0xf];
			}
			result = new String(chars);
		} catch (Exception e) {
		}
		return result;
	}

}
