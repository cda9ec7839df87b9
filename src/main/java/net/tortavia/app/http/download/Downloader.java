/*
 * Streams a URL into a file in 8192-byte chunks on its own thread and reports to the handler
 * through messages. PROGRESS carries the percent in arg1 each time it changes, DONE carries the
 * File in obj, and FAILED carries the exception in obj. If the output file cannot be opened, the
 * input stream and the connection are closed and the error is rethrown into the FAILED path.
 */
package net.tortavia.app.http.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件的线程: 进度 (百分比) 以 PROGRESS 消息、完成以 DONE、失败以 FAILED 交给 handler
 */
public class Downloader extends Thread {

	public static final int PROGRESS = 1;
	public static final int DONE = 2;
	public static final int FAILED = 3;

	private final Handler handler;
	private final String url;
	private final File file;

	public Downloader(Handler handler, String url, File file) {
		this.handler = handler;
		this.url = url;
		this.file = file;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length; the percent then stays 0 for the whole
			// download.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out;
			try {
				out = new FileOutputStream(file);
			} catch (Exception e) {
				in.close();
				conn.disconnect();
				throw e;
			}
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				// Starting at -1 makes the first chunk send a progress message, even one for 0%.
				int lastPercent = -1;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					// Example: with total 200000 and three full chunks, done is 24576, so 2457600
					// / 200000 gives 12. Because done is a long, done * 100 does not overflow on
					// large files.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// The percent only grows, so sending on change alone limits a download to at
					// most 101 progress messages.
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.sendMessage(Message.obtain(handler, PROGRESS, percent, 0));
					}
				}
			} finally {
				in.close();
				out.close();
			}
			handler.sendMessage(Message.obtain(handler, DONE, file));
		} catch (Exception e) {
			handler.sendMessage(Message.obtain(handler, FAILED, e));
		}
	}
}
