/*
 * Runs scan commands for a BleScanner on the given looper, choosing the action from msg.arg1: 1
 * starts a scan with a 15-second timeout, 2 clears results and stops the adapter, 3 records or
 * forwards one result, 4 stops the scanner, 5 stops it when nothing was collected and
 * isScanFinished agrees. It reads and writes the scanner's fields directly, sharing mode, state,
 * address list and retry count with BleScanner and StopScanRunnable.
 */
package com.calrovia.ble.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.connection.ConnectionDetector;

import java.util.ArrayList;

class ScanHandler extends Handler {

	final BleScanner scanner;

	public ScanHandler(BleScanner scanner, Looper looper) {
		super(looper);
		this.scanner = scanner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			if (msg.arg1 == 1) {
				// start scan
				if (ScanMode.SCAN_FOR_SYNC == scanner.scanMode) {

					// Only the first sync start moves state from 0 to 1, while retryCount grows by
					// one on every start.
					if (scanner.scanState == 0) {
						scanner.scanState = 1;
					}

					scanner.retryCount++;
					ConnectionDetector.getInstance().setStabilityCallback(scanner.stabilityListener);
				}
				// A fresh list per start keeps addresses from an earlier scan out of this one's
				// count.
				scanner.macList = new ArrayList<String>();

				// A running adapter scan is stopped first so startScan below begins a new one.
				if (BleAdapter.getInstance().isScanning()) {
					BleAdapter.getInstance().stopScan();
				}
				scanner.prepareScan();
				// StopScanRunnable acts only while isCancel is true.
				scanner.isCancel = true;

				// delay 15 seconds and then stop
				long delayTime = 1000L * 15;
				scanner.handler.postDelayed(scanner.scanTimeoutRunnable, delayTime);

				BleAdapter.getInstance().startScan(scanner.leScanCallback);

			} else if (msg.arg1 == 2) {
				// reset the results and stop scanning

				scanner.macList.clear();
				scanner.macList = new ArrayList<String>();

				scanner.prepareScan();
				BleAdapter.getInstance().stopScan();

			} else if (msg.arg1 == 3) {

				final Object macScanResult = msg.obj;
				if (macScanResult != null) {
					BleScanResults bleScanResult = (BleScanResults) macScanResult;

					// Upgrade scans skip the address list and hand each result straight to the
					// callback.
					if (ScanMode.SCAN_FOR_UPGRADE == scanner.scanMode) {
						if (scanner.scanCallback != null) {
							scanner.scanCallback.onScanResult(bleScanResult);
						}

					} else {
						if (scanner.macList != null) {
							// Each address is stored once, but repeated broadcasts from one device
							// still reach deliverScanBroadcast.
							if (!scanner.macList.contains(bleScanResult.getAddress())) {
								scanner.macList.add(bleScanResult.getAddress());
							}
						}
						scanner.deliverScanBroadcast(bleScanResult);
					}

				}

			} else if (msg.arg1 == 4) {
				scanner.stopScan();
			} else if (msg.arg1 == 5) {

				// Only when no address has been collected is isScanFinished consulted before
				// stopping.
				if (scanner.scanCallback != null && scanner.macList.size() <= 0) {
					boolean isFinished = scanner.isScanFinished();
					if (isFinished) {
						scanner.stopScan();
					}

				}

			}
		}
	}
}
