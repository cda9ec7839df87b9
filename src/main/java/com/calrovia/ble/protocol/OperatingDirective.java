/*
 * Names each step the Bluetooth protocol layer can take: connecting and reading device info,
 * pairing writes, notification and indicate setup, numbered command replies, pedometer settings,
 * and firmware upgrade and verification commands. The constants carry no fields or methods, so a
 * constant's name and position are its only data. ProtocolMessage pairs one of these constants
 * with the raw bytes for that step. Adding a constant anywhere but the end shifts the ordinal of
 * every constant after it, and renaming a constant changes both what valueOf accepts and what
 * toString prints.
 */
package com.calrovia.ble.protocol;

/**
 * <ul>
 * 操作指令
 * </ul>
 */
public enum OperatingDirective {

    /**
     * 空闲操作
     */
    OPERATING_FREE,
    /**
     * 连接设备
     */
    OPERATING_CONNECT_DEVICE,
    /**
     * 读取设备信息
     */
    OPERATING_READ_DEVICE_INFO,
    /**
     * 接收密码
     */
    OPERATING_RECEIVE_PASSWORD,
    /**
     * 指定特征开启Notification监听
     */
    OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS,
    /**
     * 指定描述开启Notification监听
     */
    OPERATING_SET_NOTIFY_FOR_DESCRIPTOR,
    /**
     * 写入广播ID
     */
    OPERATING_WRITE_BROADCAST_ID,
    /**
     * 读取随机数字
     */
    OPERATING_RECEIVE_RANDOM_NUMBER,
    /**
     * 更新异或运算结果到设备
     */
    OPERATING_WRITE_XOR_RESULTS,
    /**
     * 更新绑定用户编号
     */
    OPERATING_WRITE_BIND_USER_NUMBER,
    /**
     * 更新解绑用户编号
     */
    OPERATING_WRITE_UNBIND_USER_NUMBER,
    /**
     * 更新用户信息
     */
    OPERATING_WRITE_USER_INFO,
    /**
     * 更新闹钟
     */
    OPERATING_WRITE_ALARM_CLOCK,
    /**
     * 更新时间戳(utc time)
     */
    OPERATING_WRITE_UTC_TIME,
    /**
     * 写入断开连接
     */
    OPERATING_WRITE_DISCONNECT,

    /**
     * 配对结果处理
     */
    OPERATING_PAIRED_RESULTS_PROCESS,

    /**
     * 数据上传结果处理
     */
    OPERATING_UPLOADED_RESULTS_PROCESS,
    /**
     * 指定特征开启Indicate监听
     */
    OPERATING_SET_INDICATE_FOR_CHARACTERISTICS,
    /**
     * 鉴权回复
     */
    OPERATING_WRITE_AUTH_RESPONSE,

    /**
     * 初始化回复
     */
    OPERATING_WRITE_INIT_RESPONSE,

    /**
     * Has no description, unlike most of its neighbours. Like every constant here it holds no
     * value of its own, and its position gives it ordinal 20, counting OPERATING_FREE as 0.
     */
    OPERATING_WAITING_TO_RECEIVE_DATA,

    /**
     * c7回复
     */
    OPERATING_WRITE_C7_COMMAND_TO_DEVICE,

    /**
     * c4回复
     */
    OPERATING_WRITE_C4_COMMAND_TO_DEVICE,
    /**
     * c9回复
     */
    OPERATING_WRITE_C9_COMMAND_TO_DEVICE,

    /**
     * ca回复
     */
    OPERATING_WRITE_CA_COMMAND_TO_DEVICE,

    /**
     * cb回复
     */
    OPERATING_WRITE_CB_COMMAND_TO_DEVICE,

    /**
     * ce回复
     */
    OPERATING_WRITE_CE_COMMAND_TO_DEVICE,

    /**
     * cc回复
     */
    OPERATING_WRITE_CC_COMMAND_TO_DEVICE,

    /**
     * c3回复
     */
    OPERATING_WRITE_C3_COMMAND_TO_DEVICE,

    /**
     * 震动回复
     */
    OPERATING_WRITE_VIBRATION_VOICE,

    /**
     * 当前状态
     */
    OPERATING_WRITE_CURRENT_STATE_FOR_PEDOMETER_A2,

    /**
     * 指定厨房秤特征开启Notification监听
     */
    OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE,

    /**
     * 开始测量回复
     */
    OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE,
    /**
     * OPERATING_WRITE_USER_MESSAGE_TO_PEDOMETER
     */
    OPERATING_WRITE_USER_MESSAGE_TO_PEDOMETER,
    /**
     * OPERATING_WRITE_CURRENT_STATE_TO_PEDOMETER
     */
    OPERATING_WRITE_CURRENT_STATE_TO_PEDOMETER,
    /**
     * OPERATING_WRITE_TARGET_STATE_TO_PEDOMETER
     */
    OPERATING_WRITE_TARGET_STATE_TO_PEDOMETER,
    /**
     * OPERATING_WRITE_UNIT_CONVERSION_TO_PEDOMETER
     */
    OPERATING_WRITE_UNIT_CONVERSION_TO_PEDOMETER,
    /**
     * OPERATING_WRITE_BROADCAST_ID_ON_SYNC
     */
    OPERATING_WRITE_BROADCAST_ID_ON_SYNC,
    /**
     * OPERATING_WAITING_TO_SEND_CALL_MESSAGE
     */
    OPERATING_WAITING_TO_SEND_CALL_MESSAGE,
    /**
     * OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT
     */
    OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT,
    /**
     * OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT
     */
    OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT,
    /**
     * OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE
     */
    OPERATING_WRITE_UPGRADE_MODE_TO_DEVICE,
    /**
     * OPERATING_WRITE_START_DFU_COMMAND
     */
    OPERATING_WRITE_START_DFU_COMMAND,
    /**
     * OPERATING_WRITE_INIT_DFU_COMMAND
     */
    OPERATING_WRITE_INIT_DFU_COMMAND,
    /**
     * OPERATING_WRITE_IMAGE_SIZE_COMMAND
     */
    OPERATING_WRITE_IMAGE_SIZE_COMMAND,
    /**
     * OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND
     */
    OPERATING_WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND,
    /**
     * OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND
     */
    OPERATING_WRITE_VALIDATE_FIRMWARE_COMMAND,
    /**
     * OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND
     */
    OPERATING_WRITE_ACTIVATE_AND_RESET_COMMAND,

    /**
     * OPERATING_WRITE_FILE_DATA_TO_DEVICE
     */
    OPERATING_WRITE_FILE_DATA_TO_DEVICE,
    /**
     * OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO
     */
    OPERATING_WRITE_UPGRADE_NOTIFY_FOR_APOLLO,
    /**
     * send confirm to APOLLO
     */
        OPERATING_WRITE_SEND_CONFIRM_FOR_APOLLO,
    /**
     * send verify to APOLLO
     */
        OPERATING_WRITE_START_VERIFY_FOR_APOLLO,

    /**
     * send notify event(download file complete)
     */
        WRITE_SEND_NOFITY_FOR_DOWNLOAD_FILE_COMPLETE,
    /**
     * send notify event(start upgrading)
     */
        WRITE_SEND_NOFITY_FOR_START_UPGRADING,

    /**
     * The semicolon closes the constant list, so this is the last constant, and a constant added
     * after it leaves every existing ordinal unchanged. Like the two constants before it, its name
     * has no OPERATING_ prefix, and valueOf lookups must match the name exactly as written.
     */
    WRITE_PEDOMETER_USER_INFO_DONE;
}
