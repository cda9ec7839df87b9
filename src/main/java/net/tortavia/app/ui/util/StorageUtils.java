/*
 * Chooses the external cache directory and falls back to internal cache whenever
 * getExternalCacheDir returns null.
 */
package net.tortavia.app.ui.util;

import android.content.Context;

import java.io.File;

/**
 * 存储目录
 */
public class StorageUtils {

	/** 外部缓存目录, 没有外部存储时用内部缓存目录 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
