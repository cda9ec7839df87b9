/*
 * Handles messages on the supplied looper for a PedometerProtocol manager, choosing the path by
 * arg1. A value of 3 carries a raw voltage packet that is parsed, stored on the manager and sent
 * once to the read listener. A value of 1 carries a DeviceDataPackage that is sent either to the
 * push listener, for config info, or to the device listener.
 */
package com.calrovia.ble.connection2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.protocol.DeviceDataPackage;

class DeviceMessageHandler extends Handler{
	
	final PedometerProtocol manager;
    public DeviceMessageHandler(PedometerProtocol manager,Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
    	// A null message or payload is ignored, and so is any arg1 other than 1 or 3.
    	if(msg==null || msg.obj==null ){
    		return;
    	}
    	if(3 == msg.arg1){
    		byte[] packet = (byte[])msg.obj;
    		manager.voltage = PedometerCommands.parseVoltage(packet);
    		manager.voltage.setSourceData(packet);
    		int flag = manager.voltage.getFlag();
    		float value = manager.voltage.getValue();
    		if(manager.readListener!=null){
    			manager.readListener.onDeviceVoltageValue(packet, flag, value);
    			// The listener is cleared after one delivery, so a later voltage packet reaches
    			// nobody until a new listener is set.
    			manager.readListener = null;
    		}
    	}else if(1 == msg.arg1){
    		DeviceDataPackage packet = (DeviceDataPackage)msg.obj;
    		// The command string is parsed as hexadecimal, so "A5" becomes 165 before the profile
    		// lookup.
    		PacketProfile profile = BleUtils.getPacketProfileByCommand(Integer.parseInt(packet.getPacketCommand(),16));
    		String data;
    		String commandVersion = packet.getCommandVersion();
    		if("AA01".equalsIgnoreCase(commandVersion)){
    			// For command version AA01 the first four characters of the data are dropped;
    			// "0102BEEF" becomes "BEEF".
    			data = packet.getData().substring(4);
    		}else{
    			data = packet.getData();
    		}
    		if(profile == PacketProfile.UPLOAD_DEVICE_CONFIG_INFO){
    			// The config type comes from characters 2 and 3 of the data. Unlike the device
    			// listener, the push listener is not checked for null.
    			DeviceConfigInfoType type = PedometerCommands.parseConfigInfoType(data.substring(2,4));
    			manager.getPushListener().onDeviceConfigInfo(manager.macAddress, data, type);
    		}else{
    			if(manager.getDeviceListener()!=null)
    				manager.getDeviceListener().onPacketReceived(manager.deviceInfo, data, profile);
    		}
    	}
    }
}
