/*
 * Callback reporting each change in connection stability status.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.constant.ConnectionStableStatus;

public interface OnStabilityDetectListener {
	void onConnectionStableStatusChange(ConnectionStableStatus status);
}
