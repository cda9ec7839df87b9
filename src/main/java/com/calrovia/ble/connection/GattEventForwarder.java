/*
 * Turns ConnectionCallback events into Messages on the detector's detectHandler, so that
 * CentreMessageHandler processes them on its looper instead of on the callback thread. An event is
 * forwarded only while the detector has a stabilityListener and the worker argument is non-null.
 * Gatt status changes are further limited to PedometerProtocol workers with a non-null gatt. Type
 * 16 carries a map of the gatt, both status codes, the worker and the services, while types 15 and
 * 19 carry only the MAC.
 */
package com.calrovia.ble.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Message;

import com.calrovia.ble.connection2.PedometerProtocol;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives connection callbacks from gatt operations and
 * forwards them as messages to the centre's handler.
 */
class GattEventForwarder implements ConnectionCallback {

	final ConnectionDetector centre;

	GattEventForwarder(ConnectionDetector centre) {
		this.centre = centre;
	}

	@Override
	public void onGattStatusChanged(BluetoothGatt gatt, int status, int newState,List gattServices, BaseBleWorker hanlder) {
		if (null != centre.stabilityListener && null != hanlder && null != centre.detectHandler){
			 
			if (null == gatt){
				 
				String message ="faield to parsing gatt status change,is null..";
				centre.print(centre.createInfoLogInfo(null, message, BleActionEventType.Warning_Message, null, true));
			}else{
				if(hanlder instanceof PedometerProtocol){
					ArrayList<BluetoothGattService> serviceList= null;
					// The service list is copied into an ArrayList, or left null when the input is
					// null or empty, so the map then holds null rather than an empty list.
					if(null != gattServices && gattServices.size() > 0){
						serviceList= new ArrayList<BluetoothGattService>(gattServices);
					}
					Map<String,Object> dataObject = new HashMap<String,Object>();
					dataObject.put("Bluetooth Gatt", gatt);
					dataObject.put("Gatt Status", status);
					dataObject.put("Connect Status", newState);
					dataObject.put("Protocol Handler", hanlder);
					dataObject.put("Gatt Service", serviceList);
					Message msg = centre.detectHandler.obtainMessage();
					msg.obj = dataObject;
					// gatt status change
					msg.arg1=16;
					centre.detectHandler.sendMessage(msg);
				}
			}
		}
		
	}

	@Override
	public void onDeviceConnected(String mac , BaseBleWorker hanlder) {
		if (null != centre.stabilityListener && null != hanlder){
			Message msg = centre.detectHandler.obtainMessage();
			// device connected
			msg.arg1 = 15;
			msg.obj = mac;
			centre.detectHandler.sendMessage(msg);
		}
		
	}

	@Override
	public void onDeviceDisconnected(String mac, BaseBleWorker hanlder) {
		// Locks on this forwarder, so concurrent disconnect callbacks post their messages one at a
		// time.
		synchronized(this){
			if (null != centre.stabilityListener && null != hanlder && null != centre.detectHandler){
				Message msg = centre.detectHandler.obtainMessage();
				// device connection failure
				msg.arg1 = 19;
				msg.obj = mac;
				centre.detectHandler.sendMessage(msg);
			}
		}
		
	}

}
