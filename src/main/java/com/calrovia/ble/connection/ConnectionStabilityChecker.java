/*
 * Runnable that decides whether the link is stable. The link counts as stable when at least one
 * MAC in the detector's retryCounts maps to a PedometerProtocol worker in CONNECTED_SUCCESS state,
 * and as unstable otherwise. It reports the verdict through updateStableStatus, and does nothing
 * when the device manager is stopped or the adapter is off.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.constant.ConnectionStableStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.connection2.DeviceManager;
import com.calrovia.ble.connection2.PedometerProtocol;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.Set;

/**
 * Checks whether any recorded device is still connected and
 * reports the resulting connection stability.
 */
class ConnectionStabilityChecker implements Runnable {

	final ConnectionDetector centre;

	ConnectionStabilityChecker(ConnectionDetector centre) {
		this.centre = centre;
	}

	@Override
	public void run() {
		// Cleared first, before the early returns below, so the flag no longer reads as scheduled
		// once this run has started.
		centre.checkScheduled = false;
		// On this path no stability status is reported at all.
		if (!DeviceManager.getInstance().isStarted() || !BleAdapter.getInstance().isEnabled()){
			return;
		}
		if (null != centre.retryCounts && centre.retryCounts.size()>0){
			Set<String> macs = centre.retryCounts.keySet();
			for(String mac:macs){
				BaseBleWorker hanlder = DeviceManager.getInstance().getProtocolHandler(mac);
				if(null != hanlder && hanlder instanceof PedometerProtocol
						&& DeviceConnectState.CONNECTED_SUCCESS == hanlder.getConnectState()){
					centre.updateStableStatus(ConnectionStableStatus.CONNECTION_STABLE);
					return;
				}
			}
		}
		String message ="connection exception..." ;
		centre.print(centre.createMessageLogInfo(null, message, BleActionEventType.Connect_Failure, null, false));
		//no records, or no pedometer connected
		centre.updateStableStatus(ConnectionStableStatus.CONNECTION_UNSTABLE_2);
	}

}
