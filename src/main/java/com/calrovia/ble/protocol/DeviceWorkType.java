package com.calrovia.ble.protocol;

/**
 * 设备工作状态
 * */
public enum DeviceWorkType {
	/**
	 * These constants are in declaration order. Reordering them changes ordinal() and compareTo
	 * results.
	 */
	FREE,//空闲状态
	PAIR_DEVICE,//配对中
	SYNC_DATA,//同步数据
	UPGRADE_DEVICE;//升级中
}
