/*
 * Downloads a URL into a folder under external storage, creating the folder first, and can delete
 * such a folder recursively.
 */
package net.tortavia.app.ui.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把心电文件下载到外部存储的一个目录
 */
public class EcgDownloader {

	/** 下载 url 到 外部存储/dir/name; 返回字节数, 失败为 -1 */
	public int download(String url, String dir, String name) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(new File(folder, name))) {
				int total = 0;
				byte[] buf = new byte[4096];
				// Copies until read returns -1, with total counting the bytes written: a
				// 10000-byte body is copied as 4096 + 4096 + 1808.
				for (int n; (n = in.read(buf)) > 0; total += n) {
					out.write(buf, 0, n);
				}
				return total;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** 删去外部存储里的 dir 目录 */
	public static void deleteDir(String dir) {
		delete(new File(Environment.getExternalStorageDirectory(), dir));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		// Children are deleted before the folder itself, because File.delete fails on a non-empty
		// directory. listFiles is null for a plain file, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}
}
