/*
 * Drives a PedometerProtocol link from its GATT events. Service discovery finds the protocol from
 * the service list and can switch a WeChat pedometer link found to be A5 to the A5 step queue. It
 * then starts enabling notifications, and descriptor and indicate completions advance workFlow
 * through nextDirective and handleWorkFlow. Writes and reads on the A5, WeChat and ANCS services
 * pull the next queued response, and an A5 write with nothing queued may start a voltage read.
 * Notifications go to commandBuilder for A5 and WeChat and are answered here for ANCS by command
 * type.
 */
package com.calrovia.ble.connection2;

import android.os.Message;

import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.gatt.GattCharacteristicInfo;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.d.scale.ProtocolRegistry;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.message.AncsMessageManager;
import com.calrovia.ble.core.BleConstants;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.protocol.PacketQueueFactory;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponsePacket;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.gatt.callback.GattEventListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

class PedometerGattCallback implements GattEventListener {
    
    final PedometerProtocol connection;
    
    PedometerGattCallback(PedometerProtocol connection){
        this.connection=connection;
    }
    @Override
    public void onCharacteristicStatus(CharacteristicStatus characterStatus,boolean status,UUID service,UUID characteristic) {
       
    	// ENABLE_CHARACTERISTIC only matters for the ANCS service: it marks notifications on and
    	// tells the listener the caller service is available.
    	if(CharacteristicStatus.ENABLE_CHARACTERISTIC == characterStatus){
        	
        	if(service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)){
                
                // A call-service-only link with no WeChat auth has no further steps, so the link
                // counts as connected here and waits for data.
                if(!connection.wechatAuthorized &&  connection.serviceType ==GattServiceType.CALL_SERVICE){
        		
	        		connection.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
	                connection.workFlow=OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA;
                }
        		connection.notifyEnabled=true; 
        		
        		if(connection.getDeviceListener()!=null)
        			connection.getDeviceListener().onCallerServiceState(connection.macAddress, CallerServiceState.AVAILABLE);
        	}	 
        }else if(CharacteristicStatus.DISABLE_DONE == characterStatus){
            
        	 // Once a characteristic is disabled, the next step of the sequence runs.
        	 OperatingDirective directive= connection.nextDirective();
        	 
        	 connection.handleWorkFlow(directive);
        	 
        }else if(CharacteristicStatus.ENABLE_DONE == characterStatus){
        	
        	// Set on every ENABLE_DONE. PedometerProtocolHandler checks this flag before answering
        	// a WeChat auth request, so an auth request that arrives first waits for the
        	// descriptor.
        	connection.descriptorEnabled =true;
        	// The notify characteristics of a new link are on: the job's steps start.
        	if(connection.workFlow==OperatingDirective.OPERATING_CONNECT_DEVICE){
        		connection.handleWorkFlow(connection.nextDirective());
        	}
        	
        	// If the WeChat auth request came in while the indicate step was pending, that step
        	// ends now. The auth response is written only if the next directive is one of the two
        	// auth-response steps; otherwise workFlow keeps the new directive and nothing runs.
        	if(connection.wechatAuthorized && connection.workFlow==OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS){
        		
        		 connection.workFlow=connection.nextDirective();
        		 
        		 if(connection.workFlow==OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE||connection.workFlow==OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT)
        	  	    	connection.handleWorkFlow(connection.workFlow);
        	}
        }
        
    }
    @Override
    public void onMessage(String message) {
        
        
        // Each message pushes the read timeout back by CONNECTION_REQUEST_TIME. The check is on
        // handlerThread, while the post goes to handler.
        if(connection.handlerThread!=null){
            connection.handler.removeCallbacks(connection.readTimeoutTask);
            connection.handler.postDelayed(connection.readTimeoutTask, BleConstants.CONNECTION_REQUEST_TIME);
        }
        
    }
    @Override
    public void onConnectionStateChange(String deviceAddress, DeviceConnectState deviceState, final int gattStatus, int newState) {
        
    	connection.cancelReadTimeout();
    	
    	connection.notifyConnectState(deviceState);
    	 
        if(DeviceConnectState.DISCONNECTED == deviceState){
            
        	// A requested disconnect resets with REQUEST and ends the handler thread; no reconnect
        	// follows.
        	if(connection.isDisconnectRequested()){ 
                
                connection.resetConnection(DisconnectStatus.REQUEST);
               
                connection.quitHandlerThread(); 
                
            }else if(connection.handlerThread!=null){	
                // The pending reconnect is removed first, so only the one posted below stays
                // queued.
                connection.cancelReconnect();
                
                ActionReporter.getInstance().report(connection.macAddress, BleActionEventType.Abnormal_Disconnect, true,connection.getWorkingStatus(), null); 
                
                connection.workType=DeviceWorkType.FREE;
                // connected is cleared, and the reconnect task is posted to run in 5000 ms on the
                // handler thread, so this callback thread is not held for the wait; a connect
                // request in the meantime removes it (cancelReconnect).
                connection.connected =false;
                connection.handler.postDelayed(connection.reconnectTask ,5000L);
               
            }
        }
        
    }
    @Override
    public void onServicesDiscovered( List services ,Queue notifyCharacteristics,Queue writeCharacteristics  ) {
        
        
    	connection.cancelReadTimeout();
    	 
    	connection.cancelReconnect();
    	
		connection.infoCharacteristics = writeCharacteristics;
		
        // ProtocolRegistry maps the whole service list to a protocol; UNKNOWN drops the link with
        // CANCEL.
        connection.protocol =ProtocolRegistry.getInstance().findProtocol(services);
      
        if(connection.protocol !=ProtocolType.UNKNOWN){
        	// A link opened as a WeChat pedometer, with or without calls, whose services show A5
        	// is handled as A5. A call-service or all-service type becomes ALL, and the step queue
        	// is rebuilt for the found protocol, replacing the one made for the requested
        	// protocol.
        	if((ProtocolType.WECHAT_CALL_PEDOMETER==connection.connectProtocol||ProtocolType.WECHAT_PEDOMETER==connection.connectProtocol)&&ProtocolType.A5==connection.protocol){ 
        		if(GattServiceType.CALL_SERVICE==connection.serviceType||GattServiceType.ALL==connection.serviceType){
        			connection.serviceType=GattServiceType.ALL;
           		 	BleLog.log(this,"Warning,reset enable gatt service type  >>>>"+connection.serviceType, 3);	
            	}
        		connection.processQueue= PacketQueueFactory.create(connection.protocol);
        		BleLog.log(this,"Warning,reset the protocol process queue  >>>>", 3);
        	}
        	 
            // Only notify characteristics belonging to the found protocol are kept. The queue
            // below is a separate copy, so whatever enableNotifyExcept does to it leaves
            // notifyCharacteristics as found.
            connection.notifyCharacteristics=BleUtils.filterServicesByProtocol(notifyCharacteristics,connection.protocol);
            
            BleLog.log(this,"current discovered service-"+BleUtils.describeUuidList(services)+" ;protocol type-"+connection.protocol, 3);
          
            connection.notifyQueue=new LinkedList<>(connection.notifyCharacteristics);
            
            // Characteristics matching these two short UUID strings are passed to
            // enableNotifyExcept as exceptions.
            List<String> notEnableServiceUuids=new ArrayList<String>();
            notEnableServiceUuids.add("A501");
            notEnableServiceUuids.add("FEC8");
            connection.enableNotifyExcept(connection.notifyQueue,notEnableServiceUuids);    
        }else{
           
        	BleLog.log(this,"Error,failed to get device protocol..."+services.toString(), 1);
            connection.resetConnection(DisconnectStatus.CANCEL);
          
        }
        
    }

    @Override
    public void onCharacteristicWrite(UUID service,UUID characteristic,byte[] value) {
      
        // Writes are handled per service: A5 follows the current step, WeChat drains queued
        // responses and then advances, and ANCS sends the next response.
        if(service.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)){
       
        	// Once the auth response is written, the link counts as connected and the next step
        	// runs.
        	if(connection.workFlow==OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE){
        		
        		connection.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
        		
        		connection.handleWorkFlow(connection.nextDirective());
        		
                
        	}else if(connection.workFlow==OperatingDirective.OPERATING_WAITING_TO_RECEIVE_DATA
        			||connection.workFlow==OperatingDirective.OPERATING_WAITING_TO_SEND_CALL_MESSAGE){
        		
        		// While waiting for data or call messages, each finished write sends the next
        		// queued response. Only when none is left can a pending voltage read start.
        		ResponsePacket responsePacket=connection.nextResponse();
                
                if(responsePacket!=null){	
                	connection.sendResponsePacket(responsePacket);
                	
                }else{
                	GattCharacteristicInfo gattInfo=BleUtils.findAncsService(connection.infoCharacteristics);

                	// The voltage read needs a pending request, an ANCS characteristic among the
                	// write characteristics and a listener. The old voltage timeout is cancelled
                	// first, and the new 60000 ms timeout is posted only if the read was accepted.
                	if(connection.voltageReadPending && gattInfo!=null &&connection.readListener !=null){
                		
                		connection.cancelVoltageTimeout();
                		connection.voltageReadPending =false;
                		boolean request=connection.readCharacteristic(gattInfo.getServiceUuid(),gattInfo.getCharacteristicUuid());
                		if(request)
                			connection.handler.postDelayed(connection.voltageTimeoutTask , 60000L);
                	}
                }
        		
        	}
        }else if(service.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)){
        	
        	// On the WeChat auth step, queued responses drain first. After that, the init response
        	// is sent only when connected is set.
        	if(connection.workFlow==OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT){
        		
            	// Queued responses go out one per finished write. When the queue is empty,
            	// workFlow moves on.
            	if(connection.commandQueue.peek()!=null)
            		connection.sendResponsePacket(connection.nextResponse());
            	else{
	                connection.workFlow =connection.nextDirective();
	                 
	                if(connection.connected && OperatingDirective.OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT==connection.workFlow)
	                	connection.handleWorkFlow(connection.workFlow);
            	}
            	
            }else{
            	// Any other WeChat step sends the next queued response.
            	connection.sendResponsePacket(connection.nextResponse());
            }
        	
        }else if(service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)){
            
        	 BleLog.log(this,"Done of write call message to device......", 3);
        	 
        	 connection.sendResponsePacket(connection.nextResponse());  
        	 
        }
        
    }

    @Override
    public void onCharacteristicRead(UUID service, UUID characteristic, byte[] value) {
        
    	// Every read answer, on any service, ends the voltage wait: the timeout is removed and the
    	// pending flag cleared.
    	connection.cancelVoltageTimeout();
    	
    	connection.voltageReadPending =false;
    	
    	 if(BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(service)){
    		 
    		 String message="R<< "+BleUtils.bytesToDashHex(value);
             BleLog.log(this,message,2);
             ActionReporter.getInstance().report(connection.macAddress, BleActionEventType.Read_Response, true, message,null); 
    		 
    		 // After the next response is sent, the raw read value goes to the handler as a
    		 // message with arg1 3.
    		 connection.sendResponsePacket(connection.nextResponse());
        	 
        	 Message msg= connection.handler.obtainMessage();
        	 msg.arg1=3;
        	 msg.obj=value;
        	 connection.handler.sendMessage(msg);
         }
        
    }
    
    @Override
    public void onCharacteristicChanged(UUID service,UUID characteristic,byte[] value) {
       
        if(service.equals(BleUuids.PEDOMETER_SERVICE_UUID_A5)){
        	 
        	// A5 packets are passed to commandBuilder together with the tag string "AA01".
        	connection.commandBuilder.handlePacket(characteristic,value,"AA01");

        }else if(service.equals(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)){

        	connection.commandBuilder.handleWechatPacket(characteristic,value);
        	
        }else if(service.equals(BleUuids.PEDOMETER_ANCS_SERVICE_UUID)){
        	
        	// ANCS notifications need at least three bytes, because the command type is read from
        	// index 2.
        	if(value==null||value.length<3){
        		BleLog.log(this,"Error,receive incomplete data from："+ BleUtils.getShortUuid(characteristic), 1);
        		return;
        	}
        	
        	// the third byte carries the command type
        	int commandType = (value[2]&0xFF);
        	
        	// Type 160 is answered with a phone-command response built from the value and the app
        	// context, sent as a call-message response.
        	if(commandType==160){
        		BleLog.log(this,"Receive data << "+BleUtils.bytesToHex(value)+" >> from："+ BleUtils.getShortUuid(characteristic), 3);
	        	byte[] resCommand= PedometerCommands.buildPhoneCommandResponse(value,connection.getContext());
	            connection.sendPacket(resCommand,  true,  PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_CALL_MESSAGE);
	            
        	}else if(commandType==4){
        		
        		BleLog.log(this,"data:"+BleUtils.bytesToHex(value), 3);
        		// Type 4 is parsed by AncsMessageManager and handed to the push listener.
        		connection.getPushListener().onAncsResponse(connection.macAddress,AncsMessageManager.getInstance().parseMessage(value));
        		
           	}else if(commandType==161){
        		
        		// Type 161 may decode to several packets, and each is sent in order; a null result
        		// sends nothing.
        		byte[][] response=AncsMessageManager.getInstance().decodeMessage(value);  
        		System.err.println("response:"+response);
    			for(int i=0;response!=null&&i<response.length;i++){
    				System.err.println("response["+i+"]:"+BleUtils.bytesToDashHex(response[i]));
    				connection.sendPacket(response[i],  true,  PacketProfile.PACKET_RESPONSE_COMMAND, ResponseType.RESPONSE_CALL_MESSAGE);
    			}
        	}
        }
        
    }
   
}
