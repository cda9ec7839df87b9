/*
 * Returns the images subfolder of the cache directory chosen by StorageUtils, creating it if
 * absent on each call.
 */
package net.tortavia.app.ui.util;

import android.content.Context;

import java.io.File;

/**
 * 图片缓存的目录
 */
public class ImageCache {

	public static File getDirectory(Context context) {
		File dir = new File(StorageUtils.getExternalCacheDir(context), "images");
		dir.mkdirs();
		return dir;
	}
}
