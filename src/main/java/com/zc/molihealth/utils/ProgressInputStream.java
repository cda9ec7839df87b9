/*
 * A buffered stream that counts the bytes delivered by the array read and, after each such call,
 * reports bytes read, the total and their ratio to an optional listener on the reading thread.
 */
package com.zc.molihealth.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends BufferedInputStream {
	
	protected StreamProgressListener listener;
	
	protected long totalBytes;
	protected long readBytes;
	
	public ProgressInputStream(InputStream i, int buffSize,long total) {
		super(i, buffSize);
		totalBytes = total;
		readBytes = 0l;
	}
	
	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		int read = super.read(b, off, len);
		if (read > 0) {
			readBytes += read;
		}
		// The listener is also called at end of stream, when read is -1 and the count is
		// unchanged; 1F forces float division, so 512 of 2048 gives 0.25.
		if (listener != null) {
			// --- 从下载线程调用UI需使用runOnUithread()(Activity对象的)
			listener.onProgress(1F * readBytes / totalBytes,readBytes,totalBytes);
		}
		return read;
	}

	/**
	 * 设置进度监听器
	 * @param listener
	 */
	public void setListener(StreamProgressListener listener) {
		this.listener = listener;
	}

	public interface StreamProgressListener {
		/**
		 * 进度事件
		 * @param progress 0~1的进度值
		 * @param readed 已读数据(字节)
		 * @param total 文件大小(字节)
		 */
		public void onProgress(float progress,long readed, long total);
	}
}
