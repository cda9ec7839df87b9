package com.calrovia.ble;

import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.d.scale.DeviceStatusListener;
import com.calrovia.ble.pair.CentreDevice;
import com.calrovia.ble.scan.BleScanner;

/**
 * Mirrors status changes from a CentreDevice into the manager and stops any running BLE scan.
 * Status changes from any other source, or with a null source, are ignored.
 */
class ManagerStatusListener implements DeviceStatusListener {
	
		final LsBleManager manager;
		
		ManagerStatusListener(LsBleManager manager){
			this.manager=manager;
		}

	@Override
	public void onStatusChange(Object object, ManagerStatus status) {
		if(object!=null && object instanceof CentreDevice){
			manager.setManagerStatus(status, "on centre status change");
			BleScanner.getInstance().stopScan();
		}
	}

}
