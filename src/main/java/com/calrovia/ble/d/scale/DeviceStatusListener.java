package com.calrovia.ble.d.scale;

import com.calrovia.ble.bean.constant.ManagerStatus;

/**
 * SDK device status callback
 **/
public interface DeviceStatusListener {
	/**
	 * @param object  Callback results
	 * @param status  Status
	 */
	void onStatusChange(Object object, ManagerStatus status);

}
