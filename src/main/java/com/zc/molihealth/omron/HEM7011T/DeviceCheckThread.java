/*
 * Polls BluetoothPairManager every 10 seconds for a bonded device named EMPTY and reports the
 * answer to the ConnectionCheckListener on this background thread; a null manager is reported as
 * false.
 */
package com.zc.molihealth.omron.HEM7011T;

/**
 * 定期检查是否有已绑定的设备
 */
public class DeviceCheckThread extends Thread {
	private static final String TAG = "DeviceCheckThread";
	private boolean 	running;
	private BluetoothPairManager 	bondManager;
	private ConnectionCheckListener	listener;
	
	public DeviceCheckThread(BluetoothPairManager b, ConnectionCheckListener l) {
		running = true;
		bondManager = b;
		listener = l;
	}
	
	@Override
	public void run() {
		while (running) {
			if (bondManager != null) {
				if (bondManager.hasBondedDevice(BluetoothPairManager.EMPTY)) {
					listener.onConnectionChecked(true);
				} else {
					listener.onConnectionChecked(false);
				}
			} else {
				listener.onConnectionChecked(false);
			}
			
			// 每10s检查一次设备连接
			try {
				Thread.sleep(10*1000);
				
			} catch (InterruptedException e) {
				// suppress exceptions
			} 	
			
		}
	}
	
	/**
	 * Takes effect when the loop next checks the flag, which can be up to 10 seconds later; one
	 * more report may arrive in between.
	 */
	public void stopChecking() {
		running = false;
	}



}
