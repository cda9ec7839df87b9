/*
 * Static helpers for file names, extensions, MIME types, directory sizes, readable sizes and a
 * timestamped photo file. The extension helpers all reduce to getFileExtension.
 */
package net.tortavia.app.ui.util;

import android.webkit.MimeTypeMap;
import android.os.Environment;
import android.net.Uri;
import android.content.Context;
import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件名与大小
 */
public class FileUtils {

	/** 路径或网址中最后一个 / 之后的文件名 */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		// Without a slash, lastIndexOf gives -1 and the whole string comes back; a trailing slash
		// gives an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 扩展名 (不含点, 小写) */
	public static String getFileExtension(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// Only the last dot counts: a.tar.GZ gives gz, and a name without a dot gives an empty
		// string.
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	public static String getFileFormat(String path) {
		return getFileExtension(path);
	}

	public static long getDirSize(File dir) {
		long size = 0;
		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	public static String formatFileSize(long size) {
		// #.00 always prints two decimals: 1536 bytes gives 1.50KB and 1048576 gives 1.00MB; below
		// 1024 the size is shown in whole bytes.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "G";
	}

	public static String getExtension(String path) {
		return getFileExtension(path);
	}

	/** 按扩展名的 MIME 类型, 不认识时为 null */
	public static String getMimeType(String path) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
	}

	/** 拍照用的新文件 (外部存储的 Pictures 目录, 以时间命名) */
	public static File createImageFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir != null) {
			dir.mkdirs();
		}
		// When no external files folder is available, dir is null and the File resolves relative
		// to the current directory.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	public static Uri getImageUri(Context context, File file) {
		return Uri.fromFile(file);
	}
}
