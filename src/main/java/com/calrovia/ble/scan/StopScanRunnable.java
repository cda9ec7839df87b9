/*
 * Pauses an active scan when Bluetooth is on and the scanner's isCancel flag is set: it stops the
 * adapter, reports the pause and reposts the scanner's stopScanRunnable ten seconds later. In sync
 * mode it reports collected addresses and stops the scanner once retries reach two, or asks
 * ConnectionDetector for an update when nothing was found. Otherwise it logs the refusal at level
 * 3 through the scanner's createLogInfo and print.
 */
package com.calrovia.ble.scan;

import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.connection.ConnectionDetector;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.LogInfo;

class StopScanRunnable implements Runnable {

	final BleScanner scanner;

	StopScanRunnable(BleScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run() {
		boolean canHandle = BleAdapter.getInstance().isBluetoothEnabled();
		if (canHandle && scanner.isCancel) {
			// A null handler skips all work, including stopping the adapter.
			if (scanner.handler != null) {

				// stop
				String content = "stop scan and waiting 10 seconds.... ";
				BleLog.log(this, content, 2);
				ActionReporter.getInstance().report(null, BleActionEventType.Scan_Message, true, content, null);
				BleAdapter.getInstance().stopScan();

				// run the delayed task after 10 seconds
				scanner.handler.postDelayed(scanner.stopScanRunnable, 1000L * 10);

				if (ScanMode.SCAN_FOR_SYNC == scanner.scanMode) {

					if (scanner.macList != null && scanner.macList.size() > 0) {

						String eventMessage = "target mac=" + scanner.targetMac + ";scan results count=" + scanner.macList.size() + " ; macs >>" + scanner.macList;
						ActionReporter.getInstance().report(null, BleActionEventType.Scan_Results, true, eventMessage, null);
						// ScanHandler raises retryCount on each sync start, so retryCount 1 keeps
						// waiting while 2 ends the scan.
						if (scanner.retryCount >= 2) {
							scanner.stopScan();
						}
					} else {
						ConnectionDetector.getInstance().requestUpdate();
					}
				}
			}

		} else {
			String errorMessage = "no permission to handle stop runnable,ble status =" + canHandle + "; isCancel=" + scanner.isCancel;
			LogInfo logInfo = scanner.createLogInfo(errorMessage, 3);
			scanner.print(logInfo);

		}

	}
}
