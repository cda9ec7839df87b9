/*
 * Runs when a characteristic read on a PedometerProtocol link gets no answer in time. It records
 * the failure in the connection's state and log, then tells any readListener that no voltage came,
 * passing null, -1 and -1.0. The listener is cleared so it is told only once. With Bluetooth on it
 * also sends the next queued response so the sequence keeps moving; with Bluetooth off it only
 * logs a warning.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.log.report.bean.BleActionEventType;

class ReadCharacterTimeoutTask implements Runnable {

    final PedometerProtocol connection;

    ReadCharacterTimeoutTask(PedometerProtocol connection){
        this.connection=connection;
    }
    
    @Override
    public void run() {
        
        connection.updateState(false,"on read character timesout");

        connection.print(connection.createMessageLogInfo( connection.macAddress, "failed to read character,times out....", BleActionEventType.Read_Character, null, false ));
        
        if(!BleAdapter.getInstance().isEnabled()){
            
            String message="unhandle read character request,bluetooth status error..";
            
            connection.print( connection.createMessageLogInfo(connection.macAddress, message, BleActionEventType.Warning_Message, null, false));
            
        	if(connection.readListener !=null){
        		connection.readListener.onDeviceVoltageValue(null, -1,-1.0F);
        		connection.readListener=null;
        	}
        }else{
        	
        	connection.sendResponsePacket(connection.nextResponse());

        	if(connection.readListener !=null){
        		connection.readListener.onDeviceVoltageValue(null, -1,-1.0F);
        		connection.readListener=null;
        	}
            
        }
        
    }

}
