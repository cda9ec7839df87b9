/*
 * Constants for the steps of a device upgrade, from searching and connecting to final success or
 * failure.
 */
package com.calrovia.ble.bean.constant;

/**
 * 设备升级状态
 *
 */
public enum DeviceUpgradeStatus {
	
	UNKNOWN,
	SEARCH_DEVICE,//搜索正常模式下的设备
	SEARCH_UPGRADE_MODE_DEVICE,//搜索升级模式下的设备
	CONNECT_DEVICE,
	CONNECT_UPGRADE_MODE_DEVICE,//当前升级的方式:走连接升级模式
	ENTER_UPGRADE_MODE,
	BEING_UPDRAGED,
	UPGRADE_SUCCESS,
	UPGRAGE_FAILURE,

}
