package com.calrovia.ble.upgrade;

import java.util.List;

/**
 * A null packets list means the file could not be read.
 */
public abstract interface FileParseCallback {
	/**
	 *文件帧解析结果回调
	 * @param fileSize 文件大小
	 * @param packets 文件帧数据
	 * @param packetCount 文件帧
	 * @param checKsum 文件校验值
	 */
	public abstract void onFileParsed(int fileSize, List packets, int packetCount, byte[] checKsum);
}
