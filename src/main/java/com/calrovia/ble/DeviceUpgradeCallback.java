package com.calrovia.ble;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.upgrade.UpgradeListener;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.command.BleUtils;

/**
 * Routes firmware upgrade progress and status to the listener registered for each device in
 * manager.mUpgradeListenerMap. Lookups use the upper-cased MAC address, so a null address or an
 * unregistered device gets no callback. Each status change is also logged and reported as an
 * upgrade action event, even when no listener exists. A failure or success status returns the
 * manager to FREE.
 */
class DeviceUpgradeCallback implements UpgradeListener {

	final LsBleManager manager;
	
	DeviceUpgradeCallback(LsBleManager lsBleManager) {
		this.manager=lsBleManager;
	}

	@Override
	public void onProgress(String macAddress, int progress) {
		BleLog.log(this, "call back device upgrade processing:"+macAddress+"; progress:"+progress, 2);
		OnDeviceUpgradeListener deviceUpgradeListener = null;
		// Keys in the listener map are upper-case, so a lowercase address such as "aa:bb" is
		// looked up as "AA:BB".
		String accMac = BleUtils.toUpperOrNull(macAddress);
		if (accMac != null && manager.mUpgradeListenerMap.containsKey(accMac)) {
			deviceUpgradeListener = manager.mUpgradeListenerMap.get(accMac);
		}
		if (deviceUpgradeListener != null) {
			deviceUpgradeListener.onDeviceUpgradeProcess(progress);
		}
		
	}

	@Override
	public void onStatusChanged(String macAddress, DeviceUpgradeStatus status, int progress) {
		String tag="call back device upgrade state:"+status+"; code:"+progress;
		BleLog.log(this, tag, 2);
		ActionReporter.getInstance().report(macAddress, BleActionEventType.Upgrade_Message, true, tag, null);
		OnDeviceUpgradeListener deviceUpgradeListener = null;
		String accMac = BleUtils.toUpperOrNull(macAddress);
		if (accMac != null && manager.mUpgradeListenerMap.containsKey(accMac)) {
			deviceUpgradeListener = manager.mUpgradeListenerMap.get(accMac);
		}
		// Only these two final states free the manager, and this happens before the listener is
		// called.
		if(status==DeviceUpgradeStatus.UPGRAGE_FAILURE || status==DeviceUpgradeStatus.UPGRADE_SUCCESS){
			manager.setManagerStatus(ManagerStatus.FREE, "on upgrade state change");
		}
		if (deviceUpgradeListener != null) {
			deviceUpgradeListener.onDeviceUpdradeStateChange(macAddress,status, progress);
		}
	}

}
