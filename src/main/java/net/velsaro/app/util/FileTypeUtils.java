/*
 * Maps a file extension to one of four category strings: photo, audio, video or file. It checks
 * three fixed lists in order, and any extension in none of them gives file.
 */
package net.velsaro.app.util;

import java.util.Arrays;
import java.util.List;

/**
 * 按扩展名区分文件种类: photo (图片), audio, video, 其余为 file
 */
public class FileTypeUtils {

	private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> AUDIO = Arrays.asList("mp3", "amr", "wav", "aac", "m4a");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv");

	public static String getFileType(String extension) {
		// A null extension falls through to file. Lowercasing first lets JPG match jpg.
		String ext = extension == null ? "" : extension.toLowerCase();
		if (PHOTO.contains(ext)) {
			return "photo";
		} else if (AUDIO.contains(ext)) {
			return "audio";
		} else if (VIDEO.contains(ext)) {
			return "video";
		}
		return "file";
	}
}
