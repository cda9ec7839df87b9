package com.calrovia.ble.log.report.bean;

/**
 * 蓝牙事件列表
 */
public enum BleActionEventType {
	/**
	 * Constants are declared in a fixed order that sets each ordinal(); adding new types at the
	 * end keeps the ordinals of existing ones unchanged.
	 */
	Start_SDK,
	Start_Service,
	Start_Scan,
	Stop_Scan,
	Connect_Device,
	Connect_State_Change,
	Discover_Service,
	Enable_Character,
	Receive_Data,
	Write_Response,
	Write_No_Response,
	Write_Call_Msg,
	Write_Push_Msg,
	Close_Bluetooth,
	Enable_Bluetooth,
	Abnormal_Disconnect,
	Call_State_Changed,
	Cancel_Connection,
	Close_Gatt,
	App_Message,
	Stop_Service,
	Stop_SDK,
	Data_Parse,
	Warning_Message,
	Close_Character,
	Scan_Results,
	Upgrade_Message,
	Scan_Message, //搜索数据
    Scan_Timeout, //搜索超时
	Connect_Timeout,//连接超时
	Reconnect_Message, //重连信息
	Check_Connected,//检测连接状态
	Broadcast_Message, //广播信息消息
	Upgrade_Progress, //固件升级
	Request_Disconnect,//请求断开连接
	Read_Character,  //读取特征值
	Delete_Device,//移除设备(APP操作)
	Add_Device,//添加设备(APP操作)
	Connect_Failure,//设备连接失败
	Restart_Bluetooth,//重新打开蓝牙(系统重置蓝牙)
	Restart_Service,//重新启动服务
	Bluetooth_Status,//检测蓝牙状态
	Ble_Event_Change,//通知状态改变(系统广播)
	/**
	 * The entries from here to Update_Event describe the SDK's own bookkeeping tasks rather than
	 * Bluetooth operations.
	 */
	Add_Action,//添加各类型的记录
	Check_Action,//轮询检测各个线程任务中的状态，并上传
	Update_Event,//更新各个进行中的事件的状态
	Set_Measure_Device,//设置要执行测量动作的设备
	Measure_Devices,// 将要测量或正在测量的设备列表信息
	Program_Exception,//程序异常
	Scan_Caching,// 搜索到的设备信息缓冲进集合中
	Reset_Protocol,// 初始化相关通信协议
	Connection_Queue,// 初始化设备连接队列
	Refresh_Gatt_Service,// 刷新缓存
	Message_Remind, //APP通知信息
	Read_Response, //读取特征消息返回
	Check_Permission,//检测权限
}
