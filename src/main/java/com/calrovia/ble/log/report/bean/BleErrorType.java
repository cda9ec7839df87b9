/*
 * Lists Bluetooth error categories, each bound to a fixed integer code that its constructor stores
 * and getErrorCode returns. UNKNOWN uses 0, and the rest sit in the 0x01xx range.
 */
package com.calrovia.ble.log.report.bean;

/**
 * 蓝牙错误事件数据类型定义
 */
public enum BleErrorType
{
	/**
	 * 未知类型
	 */
	UNKNOWN(0x0000),
	/**
	 * ble扫描异常
	 */
	SCAN_ERROR(0x0100),
	/**
	 * ble连接异常
	 */
	GATT_CONNECT_ERROR(0x0101),
	/**
	 * gatt服务发现错误
	 */
	GATT_DISCOVER_SERVICE_ERROR(0x0102),
	/**
	 * ble设置(notify/indicat)，写描述符异常
	 */
	SET_NOTIFY_OR_INDICATE_ERROR(0x0103),
	/**
	 * 读取设备信息错误
	 */
	READ_DEVICE_INFO_ERROR(0x0104),
	/**
	 * 设备推送消息错误（Gatt ANCS Service）
	 */
	PUSH_MESSAGE_ERROR(0x0105),
	/**
	 * 设备crc校验错误
	 */
	CRC_ERROR(0x0106),
	/**
	 * 连接过程中非正常断开
	 */
	ABNORMAL_DISCONNECT_ERROR(0x0107),
	/**
	 * 推送来电消息,状态码异常
	 */
	PUSH_CALL_MESSAGE_ERROR(0x0108),
	/**
	 * 频繁断开与连接
	 */
	FREQUENTLY_DISCONNECTION(0x0109),
	/**
	 * 睡眠没有数据返回
	 */
	SLEEP_DATA_LOST(0X0110),
	/**
	 * 心律没有数据返回
	 */
	HEART_RATE_DATA_LOST(0X0111),
	/**
	 * ANCS消息数据丢失
	 */
	ANCS_MESSAGE_DATA_LOST(0X0112);
	
	private BleErrorType(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	/**
	 * Only the constructor writes this, so each constant's code never changes; for example
	 * SLEEP_DATA_LOST is hex 0x0110, which is 272, not 110.
	 */
	private int errorCode;
	
	public int getErrorCode()
	{
		return errorCode;
	}
}
