/*
 * Receives GATT events for a DataSyncWorker and turns them into steps on that worker. Service
 * discovery picks the protocol type from the first service UUID and starts the first directive.
 * Finished reads and descriptor enabling advance the step sequence, and each write hands its
 * result back. Notifications are split by their first byte into random-number storage, user info
 * or measurement data for the device listener. An unplanned disconnect while the sync thread
 * exists is reported and, unless an A3 upload was in progress, leads to a reconnect posted five
 * seconds later on the sync handler.
 */
package com.calrovia.ble.connection2;

import android.os.Message;

import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.parser.PacketParser;
import com.calrovia.ble.core.BleConstants;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.gatt.callback.GattEventListener;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Keeps no state of its own; every event reads and writes fields of the worker it was built with,
 * so the worker and this callback share one state.
 */
class BleGattCallback implements GattEventListener {
   
    final DataSyncWorker connection;
   
    
    BleGattCallback(DataSyncWorker connection){
        this.connection=connection;
    }
    @Override
    public void onCharacteristicStatus(CharacteristicStatus characterStatus,boolean status,UUID service,UUID characteristic) {
        // READ_DONE means the info characteristics have been read. In a sync job the listener gets
        // deviceInfo first, then the next directive from the worker's sequence runs. Statuses
        // other than READ_DONE and ENABLE_DONE are ignored.
        if(CharacteristicStatus.READ_DONE==characterStatus){
            
            if(DeviceWorkType.SYNC_DATA==connection.workType&& connection.getDeviceListener()!=null)
                connection.getDeviceListener().onDeviceInfo(connection.deviceInfo);
           
            connection.runOperatingStep(connection.nextDirective());
            
            
        }else if(CharacteristicStatus.ENABLE_DONE == characterStatus){
        	
            // The flag is set before the worker handles ENABLE_DONE, so whatever that handling
            // does can rely on descriptors being on.
            connection.descriptorEnabled =true;
            connection.handleCharacteristicStatus(characterStatus);
            
        }
        
    }
    @Override
    public void onMessage(String message) {
        
        // Each incoming message pushes the sync timeout back: the pending syncTimeoutTask is
        // removed and reposted CONNECTION_REQUEST_TIME from now, so it fires only after that long
        // with no message. With no handler, nothing is scheduled.
        if(connection.syncHandler!=null){
            connection.syncHandler.removeCallbacks(connection.syncTimeoutTask);
            connection.syncHandler.postDelayed(connection.syncTimeoutTask, BleConstants.CONNECTION_REQUEST_TIME);
        }
        
    }

    @Override
    public void onConnectionStateChange(String deviceAddress, DeviceConnectState connectState, final int status, final int newState) {
        /* to cancel command timesout with current operating ,update device connect state afterwards*/
        connection.cancelSyncTimeout();
        connection.notifyConnectState(connectState);
    
        if(DeviceConnectState.DISCONNECTED == connectState){
            // A disconnect the worker asked for ends the session: status REQUEST is reported, the
            // sync thread stops, and no reconnect is posted.
            if(connection.isDisconnectRequested()){
               
                connection.disconnectWithStatus(DisconnectStatus.REQUEST);
                
                connection.quitSyncThread();
                
            }else if( connection.syncThread!=null ){
                
                // Any other disconnect while the sync thread exists counts as abnormal and is
                // reported with the current working status. With no sync thread, nothing further
                // happens.
                ActionReporter.getInstance().report(connection.macAddress, BleActionEventType.Abnormal_Disconnect, true,connection.getWorkingStatus(), null); 
                
                connection.cancelReconnect();
                
                // If an A3_3 device drops while the start-measure command is being written, a
                // message with arg1 1 and obj true goes to the sync handler, the shape that
                // MeasureStartHandler reads as a start-measuring result.
                if(ProtocolType.A3_3 == connection.protocolType && OperatingDirective.OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE == connection.workFlow){
                   
                    Message message = connection.syncHandler.obtainMessage();
                    message.arg1=1;
                    message.obj=true;  
                    connection.syncHandler.sendMessage(message);
                }
                // This check is separate from the one above, so the A3_3 case still reaches the
                // reconnect branch. An A3 device that drops during the upload-results step is
                // closed like a requested disconnect and the listener is told, so no reconnect is
                // scheduled.
                if(ProtocolType.A3 == connection.protocolType && OperatingDirective.OPERATING_UPLOADED_RESULTS_PROCESS == connection.workFlow){
                    
                    connection.disconnectWithStatus(DisconnectStatus.REQUEST); 
                    connection.quitSyncThread();
                    if(connection.getDeviceListener()!=null)
                        connection.getDeviceListener().onDeviceDisconnected(connection.deviceInfo);
                    
                }else{
                    
                    // The worker returns to FREE, and reconnectTask runs after 5000 ms.
                    // cancelReconnect above keeps only one posting pending.
                    connection.workType=DeviceWorkType.FREE;
                    connection.syncHandler.postDelayed(connection.reconnectTask, 5000L );
                }
               
            }
        }
        
    }

    @Override
    public void onServicesDiscovered( List services ,Queue characteristics,Queue writeQueue ) {
       
        // Discovery ends the connect step, so the request timeout and any pending reconnect are
        // both removed before the new link is set up.
        connection.cancelSyncTimeout();
        connection.cancelReconnect();
        
        for(Object item:characteristics){
            BleLog.log(this,"source notify characteristic :"+((GattCharacteristicInfo)item).toString(),3);
        }
        // Both queues are kept as handed in: the notify characteristics, and the write queue
        // stored as infoCharacteristics, for later steps.
        connection.notifyCharacteristics =characteristics;
        connection.infoCharacteristics =writeQueue;

        // Only the first service decides the protocol. The list must not be empty, or get(0)
        // throws IndexOutOfBoundsException.
        connection.serviceUuid=(UUID) services.get(0);
        connection.protocolType =BleUtils.getProtocolTypeByUuid((UUID) services.get(0));
       
        // A UUID that BleUtils can't map gives null, and the link is then dropped with CANCEL
        // instead of running steps.
        if(connection.protocolType!=null){
            
        	connection.deviceInfo.setProtocolType(connection.protocolType.toString());
            // With the protocol known, the link counts as connected and the first directive of the
            // worker's sequence runs.
            connection.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
            
            BleLog.log(this,"current discovered service-"+connection.serviceUuid+" ;protocol type-"+connection.protocolType, 3);
            
            connection.runOperatingStep(connection.nextDirective());
   
        }else{
            BleLog.log(this,"Error,failed to get device protocol..."+services.toString(), 1);
        	
            connection.disconnectWithStatus(DisconnectStatus.CANCEL);
        }
        
    }

    @Override
    public void onCharacteristicWrite(UUID service,UUID characteristic,byte[] value) {
        // Each finished write lets the worker evaluate the current step's result; the written
        // bytes are not inspected here.
        connection.handleOperatingResult();
    }

    @Override
    public void onCharacteristicRead(UUID service, UUID characteristic, byte[] value) {
       
    }
    
    @Override
    public void onCharacteristicChanged(UUID service,UUID characteristic,byte[] value) {
         
        // Null or empty pushes are logged and dropped, which also keeps the value[0] reads below
        // in range.
        if(value==null||value.length==0){
            BleLog.log(this,"Error,receive empty push data.",1);
            return;
        }
        
        // The first byte is masked to 0–255 so a signed byte compares correctly with the hex
        // constants; for example, byte -95 masks to 161, which equals 0xA1.
        if((value[0] & 0xFF)==0xA1){
            
            BleLog.log(this,"receive push data(0xa1) random—"+BleUtils.bytesToDashHex(value),3);
          
            connection.storeRandomNumber(value);
            
        }else if((value[0] & 0xFF)==0xC0){
            
            BleLog.log(this,"receive push data(0xc0) user info—"+BleUtils.bytesToDashHex(value),3);
            
            WeightUserInfo userInfo= PacketParser.parseUserInfo(value);
            
            if(connection.getDeviceListener()!=null)
                connection.getDeviceListener().onUserInfo(userInfo);
            
        }else{
            
            // Any other leading byte counts as measurement data and is passed on whole, together
            // with the characteristic it came from.
            BleLog.log(this,"measurement data is being uploaded.",3);
          
            if(connection.getDeviceListener()!=null)
                connection.getDeviceListener().onDataReceived(connection.deviceInfo,value,characteristic);
            
        }
        
    }
   

}
