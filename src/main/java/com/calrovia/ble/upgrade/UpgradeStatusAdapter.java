/*
 * Takes progress and status events from the upgrade handlers and passes them to the manager's
 * listener. It keeps per-address progress in the manager's map and sends only rising percentages.
 * It also removes finished handlers from the manager.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;

class UpgradeStatusAdapter implements UpgradeCallback{

	final UpgradeManager manager;

	UpgradeStatusAdapter(UpgradeManager manager){
		this.manager = manager;
	}
	@Override
	public void onUpgradeProgress(String macAddress, int fileSize,int fileFrameCount,int framesTransfered) {
		// The first progress event, with zero frames sent, also reports the file size and frame
		// count.
		if(framesTransfered==0){
			String message = "fileSize="+fileSize+";fileFramesCount="+fileFrameCount;
			ActionReporter.getInstance().report(macAddress, BleActionEventType.Upgrade_Message, true,message, null);

		}
		String key = manager.normalizeAddress(macAddress);
		if(this.manager.listener==null||key==null){
			return;
		}
		int percentage = BleUtils.getPercentage(fileFrameCount, framesTransfered);
		int value = 0;
		if(manager.progress!=null&&manager.progress.containsKey(key)){
			value = (Integer)manager.progress.get(key);
		}
		// Only a higher percentage is forwarded, so repeated or lower values from
		// BleUtils.getPercentage are dropped.
		if(value!=percentage&&value<percentage){
			// Milestones 20, 40, 60, 80, 100 and 99 are also sent to ActionReporter; for example,
			// 40 is sent and 41 is not.
			if((percentage%20==0&&percentage!=00)||percentage==99){
				String message ="progress:"+percentage+"%";
				ActionReporter.getInstance().report(macAddress, BleActionEventType.Upgrade_Progress, true,message, null);
			}
		   manager.progress.remove(key);
		   manager.progress.put(key, percentage);
		   manager.listener.onProgress(macAddress, percentage);
		}
	}
	@Override
	public void onUpgradeStatus(String macAddress,DeviceUpgradeStatus status, int errorCode) {
		// The handler is removed before the listener is told. A listener that starts a new upgrade
		// for this address from this callback is therefore not rejected as already running.
		if(status==DeviceUpgradeStatus.UPGRADE_SUCCESS||status==DeviceUpgradeStatus.UPGRAGE_FAILURE){
			BleLog.log(this,"Warning,delete dfu handler from map with mac="+macAddress,1);
			manager.removeHandler(macAddress);
		}
		if(manager.listener!=null){
			this.manager.listener.onStatusChanged(macAddress, status, errorCode);
		}
	}
}
