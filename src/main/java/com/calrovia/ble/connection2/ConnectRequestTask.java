package com.calrovia.ble.connection2;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.protocol.DeviceWorkType;

/**
 * Handles a connection request. With Bluetooth off it only reports failure. On a CONNECTED_SUCCESS
 * link it only warns and keeps the link. Otherwise it closes GATT and schedules
 * reconnectTask.
 */
class ConnectRequestTask implements Runnable {
    final DataSyncWorker connection;

    ConnectRequestTask(DataSyncWorker connection){
        this.connection=connection;
    }
    
    @Override
    public void run() {
       
        if(!BleAdapter.getInstance().isEnabled()){
            
            String message="unhandle connection request,bluetooth status error..";
        
            connection.print( connection.createMessageLogInfo(connection.macAddress, message, BleActionEventType.Reconnect_Message, null, false));
            
        }else{
            if(DeviceConnectState.CONNECTED_SUCCESS==connection.connectState){
                
                String message="no permission to cancel device connection,state="+connection.connectState;
                
                connection.print( connection.createMessageLogInfo(connection.macAddress, message, BleActionEventType.Warning_Message, null, true));
                
            }else{
               
                // Cancel-then-post keeps a single reconnectTask pending, due 5000 ms from
                // now.
                connection.closeConnection();
                
                connection.cancelReconnect();
                
                connection.workType=DeviceWorkType.FREE;
                connection.syncHandler.postDelayed(connection.reconnectTask, 5000L );
            }
        }
        
        
    }

}
