package com.zc.molihealth.calrovia.equipment.bean;

/***
 * 
 * 广播功能 1. 显示查询到的指定数量设备 广播 2. 停止搜索广播 3. 配对设备过程中广播设备配对状态信息 4. 配对已完成的广播
 * 
 * */
public enum ActionType {
	/**
	 * Reordering these constants changes their ordinal values and compareTo order.
	 */
	PROMPT_INFO,// 设备初始化、异常处理 ，提示查询结果
	SCAN_RESULTS,// 显示查询到的指定数量设备广播
	STOP_SEARCH,// 设备配对、停止搜索广播
	PAIRED_RESULTS,// 设备配对信息校验结果，配对结果
	PAIRING_PROCESS,// 设备配对过程
	ADD_DEVICE
	

}
