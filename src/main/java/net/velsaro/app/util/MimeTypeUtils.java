/*
 * Classifies a MIME type by its top-level prefix into the same four category strings as
 * FileTypeUtils. Null or any other prefix gives file.
 */
package net.velsaro.app.util;

/**
 * 按 MIME 类型区分文件种类, 与 FileTypeUtils 的种类相同
 */
public class MimeTypeUtils {

	public static String getFileCategory(String mimeType) {
		if (mimeType == null) {
			return "file";
		} else if (mimeType.startsWith("image/")) {
			return "photo";
		} else if (mimeType.startsWith("audio/")) {
			return "audio";
		} else if (mimeType.startsWith("video/")) {
			return "video";
		}
		return "file";
	}
}
