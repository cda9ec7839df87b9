package com.calrovia.ble.protocol;

/**
 * <ul>
 * 工作状态
 * </ul>
 */
public enum WorkingState {
	/**
	 * 空闲状态
	 * */
	WORKING_FREE,
	/**
	 * A2配对状态
	 */
	WORKING_DEVICE_PAIRING_FOR_A2,
	/**
	 * A2同步数据状态
	 */
	WORKING_DATA_UPLOADING_FOR_A2,
	/**
	 * 配对状态
	 */
	WORKING_DEVICE_PAIRING_FOR_A3,
	/**
	 * 同步数据状态
	 */
	WORKING_DATA_UPLOADING_FOR_A3,
	/**
	 * 同步脂肪数据状态
	 */
	WORKING_DATA_UPLOADING_FOR_GENERIC_FAT,
	/**
	 * 同步血糖数据状态
	 */
	WORKING_DATA_UPLOADING_FOR_GLUCOSE_METER,
	/**
	 * 配对状态
	 */
	WORKING_DEVICE_PAIRING_FOR_A4,

	/**
	 * 同步数据中
	 */
	WORKING_DATA_UPLOADING_FOR_KITCHEN_SCALE,

	/**
	 * 同步数据中
	 */
	WORKING_DATA_UPLOADING_FOR_COMMAND_START,
	/**
	 * 在同步数据中
	 */
	WORKING_DATA_UPLOADING_FOR_A3_1,

	/**
	 * Declaration order fixes each state's ordinal. Inserting or moving a constant changes
	 * ordinal() for every state after it.
	 */
	WORKING_DEVICE_UPLOADING_FOR_A500,

	/**
	 * 正在通话中
	 */
	WORKING_CALL_SERVICE_FOR_PEDOMETER,
	/**
	 * 在同步数据中
	 */
	WORKING_DATA_UPLOADING_FOR_WECHAT,
	/**
	 * 正在发送Command
	 */
	WORKING_DATA_UPLOADING_FOR_COMMAND_START_A3_3,
	/**
	 * 在接收数据中
	 */
	WORKING_DATA_UPLOADING_FOR_A3_3
}
