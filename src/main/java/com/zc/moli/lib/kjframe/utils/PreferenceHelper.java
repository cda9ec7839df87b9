/*
 * Stores and reads single values in a named SharedPreferences file, opening it with mode 0
 * (private) on every call. Each write, remove and clean uses its own editor and commit, which
 * saves synchronously on the calling thread, and the commit result is discarded.
 */
package com.zc.moli.lib.kjframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储数据辅助类
 */
public class PreferenceHelper {

	public static void write(Context context, String setting, String key,
			int value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				setting, 0).edit();
		sharedata.putInt(key, value);
		sharedata.commit();
	}

	public static void write(Context context, String setting, String key,
			boolean value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				setting, 0).edit();
		sharedata.putBoolean(key, value);
		sharedata.commit();
	}

	public static void write(Context context, String setting, String key,
			String value) {
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				setting, 0).edit();
		sharedata.putString(key, value);
		sharedata.commit();
	}

	/**
	 * A missing key reads as 0, the same as a stored 0; pass a default through the overload below
	 * to tell them apart. A key stored as another type throws ClassCastException.
	 */
	public static int readInt(Context context, String setting, String key) {
		SharedPreferences sharedata = context.getSharedPreferences(setting, 0);
		return sharedata.getInt(key, 0);
	}

	public static int readInt(Context context, String setting, String key,
			int _default) {
		SharedPreferences sharedata = context.getSharedPreferences(setting, 0);
		return sharedata.getInt(key, _default);
	}

	public static boolean readBoolean(Context context, String setting,
			String key) {
		SharedPreferences sharedata = context.getSharedPreferences(setting, 0);
		return sharedata.getBoolean(key, false);
	}
	public static boolean readBoolean(Context context, String setting,
			String key,boolean _default) {
		// Only this method checks for a null context, and then it returns false rather than
		// _default.
		if(context!=null){
			SharedPreferences sharedata = context.getSharedPreferences(setting, 0);
			return sharedata.getBoolean(key, _default);
		}
		return false;
	}
	/**
	 * Returns null for a missing key.
	 */
	public static String readString(Context context, String setting, String key) {
		SharedPreferences sharedata = context.getSharedPreferences(setting, 0);
		return sharedata.getString(key, null);
	}
	
	public static String readString(Context context, String setting, String key,String defaultvalue) {
		SharedPreferences sharedata = context.getSharedPreferences(setting, 0);
		return sharedata.getString(key, defaultvalue);
	}

	/**
	 * 移除配置文件中的一个键
	 * 
	 * @param context
	 * @param setting
	 * @param key
	 */
	public static void remove(Context context, String setting, String key) {
		// Removing an absent key still commits and leaves the file unchanged.
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				setting, 0).edit();
		sharedata.remove(key);
		sharedata.commit();
	}

	/**
	 * 清除一个配置文件
	 * 
	 * @param context
	 * @param setting
	 */
	public static void clean(Context context, String setting) {
		// Deletes every key in this one named file; other files are untouched.
		SharedPreferences.Editor sharedata = context.getSharedPreferences(
				setting, 0).edit();
		sharedata.clear();
		sharedata.commit();
	}

}
