/*
 * Runs on the looper given at construction and turns forwarded gatt events into calls on the
 * shared ConnectionDetector. Each message's arg1 picks the case and msg.obj carries its payload: a
 * MAC for 15 and 19, a state map for 16, a ConnectionStableStatus for 20, and nothing for 17 and
 * 18. GattEventForwarder posts types 15, 16 and 19 from callback threads, so the detector handles
 * those events one at a time on this handler's thread.
 */
package com.calrovia.ble.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.constant.ConnectionStableStatus;
import com.calrovia.ble.connection.action.ActionType;
import com.calrovia.ble.connection.action.BluetoothGattAction;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.Map;

/**
 * Handles the messages forwarded from the gatt callbacks.
 */
class CentreMessageHandler extends Handler {

	final ConnectionDetector centre;

	public CentreMessageHandler(ConnectionDetector centre, Looper looper) {
		super(looper);
		this.centre = centre;
	}

	/**
	 * Dispatches a forwarded message by its arg1 type.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// If msg.obj has the wrong type for its arg1, the cast throws a ClassCastException, which
		// the catch below logs so it does not escape the looper.
		try {
			if (null != msg) {
				if (15 == msg.arg1) {
					// device connected
					String mac = (String) msg.obj;
					centre.handleConnectRequest(mac);
				} else if (16 == msg.arg1) {
					// gatt status change
					Map<String, Object> dataObject = (Map<String, Object>) msg.obj;
					centre.handleGattStatusChange(dataObject);
				} else if (18 == msg.arg1) {
					if (null != centre.stabilityCallback) {
						centre.stabilityCallback.onStabilityConfirmed();
					}
				} else if (17 == msg.arg1) {
					if (null != centre.stabilityCallback) {
						centre.stabilityCallback.onStabilityLost();
					}
				}else if (19 == msg.arg1) {
					// device connection failure
					String mac = (String) msg.obj;
					// Only a MAC that already has a record gets updated; a failure for an unknown
					// MAC is dropped.
					BluetoothGattAction record = centre.findConnection(mac);
					if(null != record){
						record.setActionType(ActionType.CONNECTION_BLOCKING);
						record.setDisconnectTime(System.currentTimeMillis());
						centre.updateConnectionRecord(mac,record);
					} 
				}else if (20 == msg.arg1) {
					// connection status change
					ConnectionStableStatus status = (ConnectionStableStatus) msg.obj;
					 
					// Without a listener the status is neither logged nor delivered.
					if (null != centre.stabilityListener) {
						
						 
						String message="callback connection status >> " + status.getStatusStringValue() ;
						centre.print(centre.createInfoLogInfo(null, message, BleActionEventType.Warning_Message, null, true));
						
						centre.stabilityListener.onConnectionStableStatusChange(status);
					}
				}
			}
		} catch (Exception e) {
			String message = "failed to handle message on restart centre,type =" + msg.arg1;
			centre.print(centre.createMessageLogInfo(null, message, BleActionEventType.Warning_Message, null, true));
			e.printStackTrace();
		}

	}
}
