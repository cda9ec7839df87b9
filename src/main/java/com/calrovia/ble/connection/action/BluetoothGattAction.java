/*
 * Mutable record of one device's connection history, tied to the MAC passed at construction.
 * Timestamps are epoch milliseconds, with zero meaning not yet recorded, which
 * TimePeriodClassifier maps to ReportPeriod.UNKNOWN. On a connection failure, CentreMessageHandler
 * sets the action type to CONNECTION_BLOCKING, sets the disconnect time, and stores the record
 * back through the detector.
 */
package com.calrovia.ble.connection.action;

import android.bluetooth.BluetoothGatt;

import com.calrovia.ble.gatt.ReportPeriod;

public class BluetoothGattAction {
	private String macAddress;
	private BluetoothGatt gatt;
	private  long connectRequestTime;	
    private long connectSuccessTime;	 
    private long disconnectTime;
    private ReportPeriod timePeriod;
    private ActionType actionType;
    private int appearedTimes;
    
    
    /**
     * Starts every field at its unset value: zero times and counter, UNKNOWN period and action
     * type, and no gatt. The MAC is the only field with no setter.
     */
    public BluetoothGattAction(String macAddress){
    	this.macAddress = macAddress;
    	gatt = null;
    	connectRequestTime= 0;
    	connectSuccessTime = 0;
    	disconnectTime = 0;
    	timePeriod = ReportPeriod.UNKNOWN;
		actionType = ActionType.UNKNOWN;
		appearedTimes = 0;
		 
    }
    
    /**
	 * @return the connectRequestTime
	 */
	public long getConnectRequestTime() {
		return connectRequestTime;
	}


	/**
	 * @param connectRequestTime the connectRequestTime to set
	 */
	public void setConnectRequestTime(long connectRequestTime) {
		this.connectRequestTime = connectRequestTime;
	}

	public void setTimePeriod(ReportPeriod timePeriod) {
		this.timePeriod = timePeriod;
	}

	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	/**
	 * @return the connectSuccessTime
	 */
	public long getConnectSuccessTime() {
		return connectSuccessTime;
	}
	
	
	/**
	 * @param connectSuccessTime the connectSuccessTime to set
	 */
	public void setConnectSuccessTime(long connectSuccessTime) {
		this.connectSuccessTime = connectSuccessTime;
	}
	
	/**
	 * @return the actionType
	 */
	public ActionType getActionType() {
		return actionType;
	}
	/**
	 * @param disconnectTime the disconnectTime to set
	 */
	public void setDisconnectTime(long disconnectTime) {
		this.disconnectTime = disconnectTime;
	}
	 
	/**
	 * Includes gatt and appearedTimes, which have no setters here and so stay at null and zero.
	 */
	@Override
	public String toString() {
		return "BluetoothGattAction [macAddress=" + macAddress + ", gatt=" + gatt + ", connectRequestTime="
				+ connectRequestTime + ", connectSuccessTime=" + connectSuccessTime + ", disconnectTime="
				+ disconnectTime + ", timePeriod=" + timePeriod + ", actionType=" + actionType + ", appearedTimes="
				+ appearedTimes + "]";
	}
	
	
}
