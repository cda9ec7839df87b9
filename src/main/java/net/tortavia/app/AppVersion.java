/*
 * Returns the installed package's versionName, or an empty string when its package info cannot be
 * found.
 */
package net.tortavia.app;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用的版本号
 */
public class AppVersion {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
