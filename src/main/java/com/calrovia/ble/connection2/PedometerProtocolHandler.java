/*
 * Handles packets parsed from a PedometerProtocol link. An auth request stores the package and its
 * command version and marks WeChat auth done. If descriptors are already on at the indicate step,
 * it also moves to the auth-response step; an unverified request is answered with an auth reply
 * built from "00". Verified data packages are answered through replyToRequest and posted to the
 * connection's handler with arg1 1. Unverified data packages get a token reply instead, and WeChat
 * measure strings go to handleWechatFrame.
 */
package com.calrovia.ble.connection2;

import android.os.Message;

import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.protocol.DeviceDataPackage;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.gatt.packet.PacketDataListener;

import java.util.Collection;

 class PedometerProtocolHandler extends PacketDataListener {
   
    final PedometerProtocol connection;
    
    PedometerProtocolHandler(PedometerProtocol connection){
        this.connection=connection;  
    }
    
    @Override
    public void onAuthRequest(String mac,DeviceDataPackage dataPackage) {
      
           // A null package means the login request could not be parsed, and the link is reset
           // with CANCEL.
           if(dataPackage==null){
                
                BleLog.log(this,"Error ,failed to parse login request package="+dataPackage,3);
                connection.resetConnection(DisconnectStatus.CANCEL);
                
           }else{
               
                connection.currentMessage = dataPackage;
                // The command version is stored before any reply, since the reply builders below
                // read connection.commandVersion.
                connection.commandVersion=connection.currentMessage.getCommandVersion();
                
                if(dataPackage.isVerified()){
                	
            		BleLog.log(this,"receive login request package="+dataPackage.toString(),3);
	                connection.wechatAuthorized = true;
					// This is the other half of the ordering handled in PedometerGattCallback's
					// ENABLE_DONE branch. If the descriptor is not on yet, only wechatAuthorized
					// is set, and the step advances when enabling finishes.
					if( connection.descriptorEnabled&&connection.workFlow==OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS){	
					 	
	                	connection.workFlow=connection.nextDirective();
	                 
		                // Any directive other than the auth-response step resets the link with
		                // CANCEL.
		                if(connection.workFlow==OperatingDirective.OPERATING_WRITE_AUTH_RESPONSE)
		                	connection.handleWorkFlow(connection.workFlow);
		                else
		                	connection.resetConnection(DisconnectStatus.CANCEL);

					}
                }else{
                	BleLog.log(this,"Error,failed to receive auth request packet...reason crc error",1);
                	// The reply carries the failed request's serial number and the current command
                	// version, and is sent with the A5 auth response type.
                	byte[]rawCommand= PedometerCommands.buildAuthRequest("00",connection.commandVersion);
                	String serialNumber=dataPackage.getPacketSerialNumber(); 
            		byte[] parameter=connection.commandBuilder.buildResponsePacket(serialNumber,rawCommand,connection.commandVersion);
                	connection.sendPacket(parameter,false,PacketProfile.PACKET_RESPONSE_COMMAND,ResponseType.RESPONSE_A5_AUTH);    
                }
          }
    }
    
    @Override
    public void onWechatMeasureData(String mac,String data) {
       
         if(data==null||data.length()==0)
             BleLog.log(this,"Error,failed to receive wechat protocol measure data...."+data,1);
         else{
             connection.handleWechatFrame(data);
         }
    }

    @Override
    public void onUntreatedPackets(String mac, Collection collection) {
        
      if(collection!=null)
         BleLog.log(this,"PedometerProtocolHandler Warning....receive untreated packet"+collection.toString(),3);
        
    }
    

    @Override
    public void onDataPackage(String mac, DeviceDataPackage commandPackage) {
        
       if(commandPackage!=null){
    	 
           BleLog.log(this,"receive data package="+commandPackage.toString(),3);  
    	   // Each data package updates the stored command version before it is answered.
    	   connection.commandVersion=commandPackage.getCommandVersion();
    	   String rawCommand=commandPackage.getPacketCommand();
    	   String serialNumber=commandPackage.getPacketSerialNumber();
	       
           if(commandPackage.isVerified()){
               
        	    // A verified package is answered first, then posted to the handler as a message
        	    // with arg1 1 and the package as obj.
        	    connection.replyToRequest(commandPackage);
        	    
        	    Message message = connection.handler.obtainMessage();
        	    message.arg1=1;
            	message.obj=commandPackage;      
            	connection.handler.sendMessage(message);
            	
    	   }else{
    	   
    		    BleLog.log(this, "Error! failed to receive data packet...reason crc error.",1);
	    	    // An unverified package gets a token reply built from "00" and its own raw
	    	    // command, wrapped with its serial number.
	    	    byte[] command=PedometerCommands.buildTokenCommand("00", rawCommand);
        	    byte[] parameter=connection.commandBuilder.buildResponsePacket(serialNumber,command,connection.commandVersion);
        	    
        	    connection.sendPacket(parameter,false,PacketProfile.PACKET_RESPONSE_COMMAND,ResponseType.RESPONSE_A5_DATA_CONFIRM);
           
    	   }
       }
       
    }
    
}
