/*
 * Handles Bluetooth adapter state broadcasts and device connection changes for the manager. It
 * keeps the last seen adapter state in manager.currentBluetoothState so that repeated broadcasts
 * of the same state are skipped. When Bluetooth turns off, open connections are cancelled.
 * Connection changes go first to the push manager and then to the connection detector.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bluetooth.BluetoothEventListener;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.connection.ConnectionDetector;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.push.PushManager;

class BluetoothCallback implements BluetoothEventListener {

	final LsBleManager manager;
	
	BluetoothCallback(LsBleManager manager){
		this.manager=manager;
	}
	@Override
	public void onBluetoothStateChanged(int currentState) {
		if(currentState==BluetoothAdapter.STATE_OFF){
				if(manager.currentBluetoothState!=BluetoothAdapter.STATE_OFF){
					// Connections are cancelled here only if the turning-off step was not seen,
					// since that branch already cancels them, and only if the adapter reports
					// itself unavailable.
					if(manager.currentBluetoothState!=BluetoothAdapter.STATE_TURNING_OFF && BleAdapter.getInstance().isAvailable()==false){
						manager.currentBluetoothState=currentState;
						ConnectionDetector.getInstance().cancelAllConnections();
						
					}
					manager.currentBluetoothState=currentState;
					manager.handleBluetoothStateOffBroadcast(currentState);
				}
			
		}else if(currentState==BluetoothAdapter.STATE_TURNING_OFF){
			if(manager.currentBluetoothState!=BluetoothAdapter.STATE_TURNING_OFF){
				manager.currentBluetoothState=currentState;
				ConnectionDetector.getInstance().cancelAllConnections();
			}
		}else if(currentState==BluetoothAdapter.STATE_ON){
			if(manager.currentBluetoothState!=BluetoothAdapter.STATE_ON){
				//blutooth is on
				BleAdapter.getInstance().setAvailable(false);
				manager.handleBluetoothStateOnBroadcast(currentState);
					
			}
		}
		
	}
	@Override
	public void onDeviceConnectStateChanged(BluetoothDevice device, DeviceConnectState connectState) {
		
		PushManager.getInstance().onConnectStateChanged(device, connectState);
		ConnectionDetector.getInstance().onConnectStateChanged(device, connectState);
	}

}
