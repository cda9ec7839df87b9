/*
 * Hands valid scan results to the pedometer upgrade handler's Handler.
 */
package com.calrovia.ble.upgrade;

import android.os.Message;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.scan.ScanCallback;

class ScanResultHandler extends ScanCallback{
	final PedometerUpgradeHandler handler;
	ScanResultHandler(PedometerUpgradeHandler handler){
		this.handler = handler;
	}		
	@Override
	public void onScanResult(final BleScanResults device) {
		
		// Results without an address or scan record are dropped before any message is posted.
		if (device==null||device.getAddress() == null||device.getScanRecord()==null) {
			return;
		}
		Message message = handler.handler.obtainMessage();
	    // arg1 6 is the code the receiving Handler uses for a scan result, with the device in obj.
	    message.arg1 = 6;
	    message.obj = device;

	    handler.handler.sendMessage(message);
	}

}
