/*
 * Runs one BLE pairing or data-sync session at a time as a singleton worker, stepping through a
 * queue of directives handed to the base worker by connectDevice. connectDevice refuses to start
 * unless workType is FREE and the address is valid, then resets the per-session buffers and flags.
 * After that, the package-visible handlers onCharacteristicStatus, saveDevicePassword,
 * saveRandomNumber and onOperationDone advance the flow with nextDirective() and
 * executeOperation(). Some steps wait for two events: password plus enabled notifications when
 * pairing, random number plus enabled notifications when syncing, and random number plus
 * broadcast-ID write completion. Disconnects end in onDisconnect; unexpected ones go to
 * onAbnormalDisconnect, which can retry through tryReconnect.
 */
package com.calrovia.ble.connection2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedResultsStatus;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponsePacket;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.parser.PacketParser;
import com.calrovia.ble.push.PushManager;
import com.calrovia.ble.push.event.PushEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

//绑定同步管理
@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class PairingSyncManager extends BaseBleWorker  {

	private static final String TAG = PairingSyncManager.class.getSimpleName();
	// Created lazily inside getInstance under the class lock, so every caller shares one worker
	// and its session state.
	private static PairingSyncManager instance;
	// Set once the four password bytes are copied during pairing; together with descriptorEnabled
	// it decides when pairing may advance.
	private boolean   passwordReceived;
	// Four-byte buffer allocated by resetState; saveDevicePassword ignores input while it is still
	// null, so connectDevice must have run first.
	private byte[]    devicePassword;
	private byte[]    randomNumber;
	// Zero after reset; while zero, the user-info command keeps its own byte 2, and on pair
	// success this value is stored as the device user number.
	private int       bindUserNumber; 
	private String    deviceSecret; 
	// Holds the DeviceUserInfo entries added by addDeviceUser; resetState replaces it with a new
	// list for each session.
	private List deviceUserList;  
	// Minus one after reset; sent as the user number in the delete-paired-info command.
	private int       unbindUserNumber;
	// randomReceived and broadcastIdWritten form a join: whichever of saveRandomNumber and
	// onOperationDone sees both set advances the pairing flow.
	private boolean   randomReceived; 
	private boolean   broadcastIdWritten; 
	
	 private PairingSyncManager() {
	}
	
	public static PairingSyncManager getInstance() {
	        synchronized (PairingSyncManager.class) {
	            if (instance == null) {
	            	instance = new PairingSyncManager();
	            }
	            return instance;
	        }
	}
	
	@Override
	public DeviceConnectState getConnectState()
	{
		return  this.connectState;
	}

	@Override
	public void onPushEvent(PushEventListener pushEventListener) {
		
	}
	
	// Frees the worker after reporting, so a later connectDevice is accepted again.
	private void notifyPairResult(LsDeviceInfo device,PairedResultsStatus status){
		if(getDeviceListener()!=null){
			getDeviceListener().onPairingResult(device, status);
		}
		this.workType=DeviceWorkType.FREE;
	}
	
	// For the blood-pressure start protocol, only workFlow is moved to the start-measure step and
	// nothing is executed; this branch does not return, so the checks below still run. Kitchen and
	// generic-fat scales advance workFlow without writing any command and return. In pairing and
	// sync, descriptorEnabled is cleared before advancing, so saveDevicePassword or
	// saveRandomNumber cannot advance the same step a second time.
	void onCharacteristicStatus(CharacteristicStatus status) {
		if(protocolType==ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL){//新血压的产品,需要在特征被激活后，发送开始测量的指令，..
			OperatingDirective nextFlow=this.nextDirective();
			if(nextFlow==OperatingDirective.OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE){
				BleLog.log(this,"waiting for start to measuring,service uuid-"+BleUtils.getShortUuid(this.serviceUuid),3);
				this.workFlow=nextFlow;
		     }
		}
		if(this.protocolType==ProtocolType.KITCHEN_PROTOCOL||this.protocolType==ProtocolType.GENERIC_FAT){
			//厨房秤不需要发送通信指令
			OperatingDirective flow=this.nextDirective();
			this.workFlow=flow;
			return;
		}
		if(DeviceWorkType.PAIR_DEVICE==this.workType&&this.passwordReceived&&this.descriptorEnabled){
			this.descriptorEnabled=false;
			OperatingDirective flow=this.nextDirective();
	    	executeOperation(flow);
		}
		if(this.workType==DeviceWorkType.SYNC_DATA&&this.randomReceived&&this.descriptorEnabled){
			this.descriptorEnabled=false;
			OperatingDirective flow=this.nextDirective();
	    	executeOperation(flow);
		}
	}

	// Directives that need no device I/O recurse straight into the next directive; write
	// directives send a command and continue only when onOperationDone runs; any directive not
	// listed ends the session with CANCEL.
	void executeOperation(OperatingDirective operation) {
		OperatingDirective operationStatus=operation; 
		 switch (operationStatus) {
		case OPERATING_READ_DEVICE_INFO:{//read information
			 // With no device-info characteristic, the read step is skipped and the following
			 // directive runs at once.
			 if(this.hasDeviceInfoCharacteristic()){
			 super.readCharacteristics(infoCharacteristics,null);
		       }else{
		    	  OperatingDirective  flow=this.nextDirective();
			      this.executeOperation(flow);
		       }
			 break;
		}
		// No action is taken here; the flow moves on only when a later event arrives.
		case OPERATING_SET_NOTIFY_FOR_DESCRIPTOR:{
			break;
		}
		case OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS:{
			 // Cleared before enabling so the pairing and sync gates wait until the new
			 // notification setup is reported again.
			 this.descriptorEnabled=false;

			 super.enableNotify(notifyCharacteristics,null);
		   break;
		}
		case OPERATING_WRITE_BROADCAST_ID:{
			byte[] broadcastIdCommand=null;
			// With no stored broadcast ID, a random-number command is built and its bytes 1 to 4
			// become the ID as hex; for example bytes 0x1A,0x2B,0x3C,0x4D give an eight-digit hex
			// string. This needs a command of at least five bytes. Otherwise the stored ID is
			// reused.
			String device_broadcastId=deviceInfo.getBroadcastID(); //保存设备生成的广播id
			if(device_broadcastId==null||device_broadcastId.length()<=0){
				broadcastIdCommand=PedometerCommands.buildRandomNumberCommand();
				 byte[] temps=new byte[4];
				  temps[0]=broadcastIdCommand[1];
				  temps[1]=broadcastIdCommand[2];
				  temps[2]=broadcastIdCommand[3];
				  temps[3]=broadcastIdCommand[4];
				  this.deviceInfo.setBroadcastID(BleUtils.bytesToHex(temps));
			}else{
				broadcastIdCommand=PedometerCommands.buildBroadcastIdCommand(this.deviceInfo.getBroadcastID());
			}
			 this.sendCommand(broadcastIdCommand); 
		   break;
		}
		case OPERATING_RECEIVE_RANDOM_NUMBER:{
			// Receiving the random number is the point at which the connection is reported as
			// CONNECTED_SUCCESS.
			this.onConnectStateChanged(DeviceConnectState.CONNECTED_SUCCESS);
	        OperatingDirective flow=this.nextDirective();
	        this.executeOperation(flow);
		   break;
		}
		case OPERATING_RECEIVE_PASSWORD:{
			    // The password received earlier by saveDevicePassword is stored on deviceInfo as
			    // hex before moving on.
			    deviceInfo.setPassword(BleUtils.bytesToHex(this.devicePassword));
			    OperatingDirective flow=this.nextDirective();
		        this.executeOperation(flow);
		   break;
		}
		case OPERATING_WRITE_XOR_RESULTS:{
			    // The encrypted-password command needs both the stored password and the random
			    // number; if either is missing the session is cancelled.
			    if(deviceInfo.getPassword()==null||this.randomNumber==null){
			    	 this.onDisconnect(DisconnectStatus.CANCEL);
			    	  break;
			    }
		    	byte[] xor=PedometerCommands.buildEncryptedPasswordCommand(deviceInfo.getPassword(),this.randomNumber) ;
		    	this.sendCommand(xor);
		   break;
		}
		case OPERATING_WRITE_BIND_USER_NUMBER:{
			byte[] bind=PedometerCommands.buildUserNameCommand(bindUserNumber, deviceSecret);
		    this.sendCommand(bind);
		   break;
		}
		case OPERATING_WRITE_UNBIND_USER_NUMBER:{
			byte[]  unbind=PedometerCommands.buildDeletePairedInfoCommand(unbindUserNumber);
			this.sendCommand(unbind);
		   break;
		}
		
		case OPERATING_WRITE_USER_INFO:{
			byte[] userInfoCommand=this.currentCommand.getCommandData();
			// Byte 2 is overwritten only when pairing, the command is longer than three bytes and
			// a user number is set; the byte cast keeps the low eight bits, so 260 becomes 4. The
			// write goes into the array returned by currentCommand.
			if(DeviceWorkType.PAIR_DEVICE==this.workType&&userInfoCommand!=null&&userInfoCommand.length>3&&this.bindUserNumber!=0) {
				userInfoCommand[2]=(byte) bindUserNumber;
			}
	    	this.sendCommand(userInfoCommand);
		   break;
		}
		case OPERATING_WRITE_VIBRATION_VOICE:{
			byte[] userInfoCommand=this.currentCommand.getCommandData();
	    	this.sendCommand(userInfoCommand);
		   break;
		}
		case OPERATING_WRITE_ALARM_CLOCK:{
	    	// These steps send the prepared command data unchanged; what follows each write is
	    	// decided in onOperationDone.
	    	this.sendCommand(this.currentCommand.getCommandData());
		   break;
		}
		case OPERATING_WRITE_UTC_TIME:{
			this.sendCommand(this.currentCommand.getCommandData());
			break;
		}
		case OPERATING_WRITE_DISCONNECT:{
		    this.sendCommand(this.currentCommand.getCommandData());
		   break;
		}
		case OPERATING_PAIRED_RESULTS_PROCESS:{
			BleLog.log(this,"Done!the pairing is successful.",1);
			// MAC address and user number are recorded on deviceInfo before the success report,
			// which also frees the worker.
			this.deviceInfo.setMacAddress(this.macAddress);
		    this.deviceInfo.setDeviceUserNumber(bindUserNumber);
		    this.notifyPairResult(this.deviceInfo, PairedResultsStatus.PAIR_SUCCESSFULLY);
		   break;
		}
		case OPERATING_UPLOADED_RESULTS_PROCESS:{
			BleLog.log(this,"Done,data upload finish...",1);
			// Sync is complete: the flow and work type both return to idle, so a new connectDevice
			// is accepted.
			this.workFlow=OperatingDirective.OPERATING_FREE;
			this.workType=DeviceWorkType.FREE;
			break;
		}
		case OPERATING_WAITING_TO_RECEIVE_DATA:{
			 // No next directive is run here; the flow waits for measurement data to arrive.
			 BleLog.log(this,"waiting to receive the measure data ...",2);
		   break;
		}
		case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:{//厨房秤在连接后，设置监听
			this.descriptorEnabled=false;
			 super.enableNotify(notifyCharacteristics,null);
		   break;
		}
	
		case OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE:{
			// Nothing is written for this step, so the next directive runs immediately rather than
			// after a write callback.
			this.executeOperation(this.nextDirective());//这儿不需要等待写结果回调了,....
			break;
		}
		
		case OPERATING_WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:{
	    	this.sendCommand(this.currentCommand.getCommandData());
		   break;
		}
		case OPERATING_WRITE_USER_MESSAGE_TO_PEDOMETER:{
	    	this.sendCommand(this.currentCommand.getCommandData());
		   break;
		}
		case OPERATING_WRITE_TARGET_STATE_TO_PEDOMETER:{
	    	this.sendCommand(this.currentCommand.getCommandData());
		   break;
		}
		
		case OPERATING_WRITE_CURRENT_STATE_TO_PEDOMETER:{
	    	this.sendCommand(this.currentCommand.getCommandData());
		   break;
		}
		
		case OPERATING_WRITE_UNIT_CONVERSION_TO_PEDOMETER:{
	    	this.sendCommand(this.currentCommand.getCommandData());
		   break;
		}
		case OPERATING_WRITE_BROADCAST_ID_ON_SYNC:{
			byte[] broadcastIdCommand=null;
			// Sends the stored broadcast ID again during sync.
			String device_broadcastId=deviceInfo.getBroadcastID();
			if(device_broadcastId!=null&&device_broadcastId.length()>0){
				broadcastIdCommand=PedometerCommands.buildBroadcastIdCommand(this.deviceInfo.getBroadcastID());
			}
	    	this.sendCommand(broadcastIdCommand);
		   break;
		}
		default:{
		    this.onDisconnect(DisconnectStatus.CANCEL);
		   break;
		}
		
	  }
	}

	// Stores every state, but while syncing, a failure or disconnect during connecting or
	// notification setup is not passed on, so the reconnect path can handle it. Only
	// CONNECTED_SUCCESS, DISCONNECTED and CONNECTED_FAILED reach the listener; other states are
	// only stored.
	void onConnectStateChanged(DeviceConnectState state){
		this.setConnectState(state);
		if(DeviceConnectState.CONNECTED_FAILED==state||DeviceConnectState.DISCONNECTED==state){
			System.err.println("update device connect state >>"+state);
			if(DeviceWorkType.SYNC_DATA==this.workType
					&&(this.workFlow==OperatingDirective.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS||this.workFlow==OperatingDirective.OPERATING_CONNECT_DEVICE))
			{//设置监听的过程中，任然保持着原有的状态,不通知断开连接
				return ;
			}
		}
		if(DeviceConnectState.CONNECTED_SUCCESS==state||DeviceConnectState.DISCONNECTED==state
				||DeviceConnectState.CONNECTED_FAILED==state){
			System.err.println("callback device connect state >>"+state);
			if(getDeviceListener()!=null){
				getDeviceListener().onConnectStateChange(this.macAddress, state,this);
			}
			
		}
	}
	
	@SuppressLint("NewApi")
	private void onDisconnect(DisconnectStatus status){
		if(DeviceWorkType.PAIR_DEVICE==this.workType){
			String tip="failed to pair device,status error >>"+this.getWorkingStatus();
			this.print(this.createLogInfo(tip, 1));
			this.notifyPairResult(this.deviceInfo, PairedResultsStatus.PAIR_FAILED);
		}
		this.cancelDisconnectTask();
		this.cancelReconnect();
		this.reconnectCount=0;
		if(DisconnectStatus.REQUEST!=status){
			this.handleDisconnect(status);
		}
		
	}
	
	
	//接收到密码................
	void saveDevicePassword(byte[] values){
	    	// A null buffer or null input is ignored. The password is accepted only while pairing
	    	// at the notification-setup step; in any other state the session is cancelled. Bytes 1
	    	// to 4 are copied, so values needs at least five bytes.
	    	if(this.devicePassword!=null&&values!=null){
	    		if(DeviceWorkType.PAIR_DEVICE==this.workType&&
	    				this.workFlow==OperatingDirective.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS){
	        		this.devicePassword[0]=values[1];
	                this.devicePassword[1]=values[2];
	                this.devicePassword[2]=values[3];
	                this.devicePassword[3]=values[4];
	                passwordReceived=true;
	    			if(passwordReceived&&this.descriptorEnabled){
	    		    	executeOperation(this.nextDirective());
	    			}
	    		}else{
	    			String message="failed to save with password,status >>"+this.workType+"; step >>"+this.getWorkingStatus();
	   			     this.print(this.createLogInfo(message, 1));
	   			     this.onDisconnect(DisconnectStatus.CANCEL);
	    		}
	        	
	    	}
	    }
	
	//保存接收到的随机码
	void saveRandomNumber(byte[] values){
    	 // No null check: randomNumber must already be allocated by resetState, and values needs
    	 // at least five bytes. randomReceived is set before the checks, so the pairing branch
    	 // waits only on broadcastIdWritten and the sync branch only on descriptorEnabled.
    	 this.randomNumber[0]=values[1];
         this.randomNumber[1]=values[2];
         this.randomNumber[2]=values[3];
         this.randomNumber[3]=values[4];
         randomReceived=true;
            if(DeviceWorkType.PAIR_DEVICE==workType&&this.workFlow==OperatingDirective.OPERATING_WRITE_BROADCAST_ID){
             	if(this.broadcastIdWritten&&randomReceived){//在写入广播id命令完成时，监听到，两个请求都回复后，
             		OperatingDirective flow=this.nextDirective();
         	    	executeOperation(flow);
         		}
            }else if(DeviceWorkType.SYNC_DATA==workType&&this.workFlow==OperatingDirective.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS){//接收到随机数的时候，，设置监听，已经设置好了，执行下一步操作
            	if(randomReceived&&this.descriptorEnabled){
				    executeOperation(this.nextDirective());
			    }
            }
    }

	// Only one device can be handled at a time: a busy worker or a malformed address is logged and
	// ignored. checkBluetoothAddress accepts only uppercase colon-separated form, so
	// "00:11:22:aa:bb:cc" is rejected.
	public  void connectDevice(String macAddress, Queue deviceQueue, DeviceWorkType workType){
		//同一个时刻只能操作一个设备，
		if(DeviceWorkType.FREE!=this.workType){
			String message="failed to send connect device request,status error="+this.workType;
			this.print(this.createMessageLogInfo(this.deviceInfo.getMacAddress(), message, BleActionEventType.Warning_Message, null, false));
			return;
		}
		boolean canStartConnection=BluetoothAdapter.checkBluetoothAddress(macAddress);
		if(!canStartConnection||deviceQueue==null){
			String message="failed to send connect device request with address="+macAddress;
			this.print(this.createMessageLogInfo(this.deviceInfo.getMacAddress(), message, BleActionEventType.Warning_Message, null, false));
			return;
		}
		this.resetState();
		super.connectDevice(macAddress, deviceQueue,connectCallback,workType);
	}
	
	 
	@Override
	public void disconnect(){
		this.cancelReconnect();
		this.cancelDisconnectTask();
		 super.closeConnection();
		 this.onDisconnect(DisconnectStatus.REQUEST);
	}
	
	
	// Entries are appended without checking for duplicates. The list is reported once its size
	// equals the device's maximum user count and that count is below 9; for example, a maximum of
	// 4 reports on the fourth user, and a maximum of 9 or more never reports.
	final void addDeviceUser(byte[] values){
		DeviceUserInfo user=new DeviceUserInfo(PacketParser.parseUserNumber(values), PacketParser.parseUserName(values));
		    user.setDeviceId(this.deviceInfo.getDeviceId());
		    deviceUserList.add(user);
		    if(deviceUserList.size()==deviceInfo.getMaxUserQuantity()&&deviceUserList.size()<9&& getDeviceListener()!=null){
					//already have full device user,
		    	  getDeviceListener().onDevicesFound(this.macAddress,this.deviceUserList);
			}
	}
	
	@SuppressLint("InlinedApi")
	private void sendCommand(byte[] command){
		this.writeCharacteristic(command, serviceUuid,BleUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID, 
				2, 
				PacketProfile.UNKNOWN, 
				ResponseType.UNKNOWN);
		// A queued packet is sent only when no write is in flight. Otherwise it waits in
		// commandQueue.
		if(!this.isBusy()&&this.commandQueue!=null&&this.commandQueue.size()>0){
			  this.currentPacket=commandQueue.remove();
			  this.sendResponsePacket(currentPacket);
		  }
		}


	/**
	 * 重置变量的状态
	 */
	private void resetState(){
		this.descriptorEnabled=false;
		this.descriptorEnabled=false;
		this.passwordReceived=false;
		this.devicePassword=new byte[4];
	    this.randomNumber=new byte[4];
	    this.deviceUserList=new ArrayList();
	    this.bindUserNumber=0;
	    this.unbindUserNumber=-1;
	    this.randomReceived=false;
	    this.broadcastIdWritten=false;
	}
	
	// GATT event listener handed to the base worker on every connect.
	private GattEventListener connectCallback=new ConnectionEventListener(this);
	
	// Without a handler there is nothing posted, so both cancel methods do nothing.
	final void cancelReconnect(){
		if(this.handler!=null){
		this.handler.removeCallbacks(this.reconnectTask);
		}
	}
	
	final void cancelDisconnectTask(){
		if(this.handler!=null){
			 this.handler.removeCallbacks(this.disconnectTask);
		}
	}
     Runnable disconnectTask=new DisconnectTask(this);
	 private Runnable reconnectTask=new RetryConnectTask(this); 
     Handler handler;
     // Only read here, against a limit of 2, and reset to 0 by onDisconnect.
     int reconnectCount;
     ProtocolType protocolType;
     // Used for writes and logs; substring(4,8) takes the short form, so
     // "0000abcd-0000-1000-8000-00805f9b34fb" logs "abcd".
     UUID serviceUuid;
    
    // Below the limit, a retry is posted one second later. Otherwise the session is cancelled,
    // which reports pairing failure and resets the count, and DISCONNECTED goes straight to the
    // listener, bypassing the filtering in onConnectStateChanged.
    final void tryReconnect(){
    	if(this.reconnectCount<2){
    		this.print(this.createLogInfo("reconnect device with count="+this.reconnectCount, 1));
    		this.handler.postDelayed(reconnectTask, 1*1000);
    	}else{
    		this.print(this.createLogInfo("failed to reconnect device with count="+this.reconnectCount, 1));
    		this.onDisconnect(DisconnectStatus.CANCEL);
    		this.workType=DeviceWorkType.FREE;
    		if(this.getDeviceListener()!=null)
    	     this.getDeviceListener().onConnectStateChange(this.macAddress, DeviceConnectState.DISCONNECTED,this);
    	}
    }

    
    // A disconnect the app asked for is handled as REQUEST. While pairing, losing the link at the
    // final step still finishes with success; earlier steps are reported and retried. While
    // syncing, the upload-finished step is completed, connect and notify steps are retried, and
    // other steps get no action here.
    final void onAbnormalDisconnect(){
    	if(this.isDisconnectRequested()){
    		this.onDisconnect(DisconnectStatus.REQUEST);
    		return ;
    	}
    	//把重新连接，先移除,
    	this.cancelReconnect();
    	System.err.println("abnormal disconnect with staus >>"+this.workType+";flow >>"+this.workFlow);
    	if(DeviceWorkType.PAIR_DEVICE==this.workType){
    		 if(OperatingDirective.OPERATING_PAIRED_RESULTS_PROCESS==this.workFlow){
         		OperatingDirective exeDirective=this.workFlow;
             		this.executeOperation(exeDirective);
         	}else{
         		ActionReporter.getInstance().report(this.macAddress ,BleActionEventType.Abnormal_Disconnect,true,this.getWorkingStatus(),null);
         		this.tryReconnect();
         	}
    	}else if(DeviceWorkType.SYNC_DATA==this.workType){
    		    if(OperatingDirective.OPERATING_UPLOADED_RESULTS_PROCESS==this.workFlow){
    		    	OperatingDirective exeDirective=this.workFlow;
                		this.executeOperation(exeDirective);
    		    }else if(OperatingDirective.OPERATING_CONNECT_DEVICE==this.workFlow
    		    		||OperatingDirective.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS==this.workFlow){//就重新连接;
    		    	              this.tryReconnect();
    		    }
    	}
    	
    }
    
    // Device type "04" reports pedometer user info and "01" or "02" report weight user info. A
    // vibration-voice report is added when both the weight user info and the voice setting exist.
    // Other types report nothing.
    private void notifyUserInfo(){//保存绑定的设备user id;
		LsDeviceInfo  device=this.deviceInfo;
		if(this.getDeviceListener()!=null){
			String deviceType=device.getDeviceType();
			 if(deviceType.equals("04")){
				PedometerUserInfo  userInfo=PushManager.getInstance().getPedometerUserInfo(this.deviceInfo.getMacAddress());
				if(userInfo!=null)
				 this.getDeviceListener().onProductUserInfo(macAddress,userInfo.getDeviceId(),userInfo.getMemberId(),ProductUserInfoType.PEDOMETER_USER_INFO);
			   }else if(deviceType.equals("02")||deviceType.equals("01")){
				WeightUserInfo userInfo=PushManager.getInstance().getWeightUserInfo(this.deviceInfo.getMacAddress());
				if(userInfo!=null)
				this.getDeviceListener().onProductUserInfo(macAddress,userInfo.getDeviceId(),userInfo.getMemberId(), ProductUserInfoType.WEIGHT_USER_INFO);
				if(userInfo!=null&&PushManager.getInstance().getVibrationVoice(this.deviceInfo.getMacAddress())!=null){
					this.getDeviceListener().onProductUserInfo(macAddress,userInfo.getDeviceId(),userInfo.getMemberId(), ProductUserInfoType.VIBRATION_VOICE);
				}
			}
		    
		}
    }
    
    // Runs after a write completes. For the broadcast ID it sets its half of the join with
    // saveRandomNumber. After the XOR write, a bind-user step is stored but not executed, logged
    // as A3, while other flows run at once, logged as A2. Blood-pressure UTC writes and disconnect
    // writes only store the next directive, so another event must continue them.
    final void onOperationDone(){
    	if(workFlow==OperatingDirective.OPERATING_WRITE_BROADCAST_ID){//写完广播id并收到随机数后，才执行下一步操作；
    		this.broadcastIdWritten=true;
    		if(this.randomReceived&&this.broadcastIdWritten){
    	    	 OperatingDirective flow=this.nextDirective();
    	    	executeOperation(flow);
        		}
    	}else if(this.workFlow==OperatingDirective.OPERATING_WRITE_XOR_RESULTS){
        	OperatingDirective  flow=this.nextDirective();
        	if(flow==OperatingDirective.OPERATING_WRITE_BIND_USER_NUMBER){
        		this.workFlow=flow;
        		BleLog.log(this,"Pro(A3)-Pair,service uuid-"+this.serviceUuid.toString().substring(4,8),3);
        	}else{
        		BleLog.log(this,"Pro(A2)-Pair,service uuid-"+this.serviceUuid.toString().substring(4,8),3);
        		this.executeOperation(flow);
        	}
    	}else if(this.workFlow==OperatingDirective.OPERATING_WRITE_USER_INFO){
    		//保存当前称重的设备的用户信息，user id,member id.
    		this.notifyUserInfo();
    		OperatingDirective  flow=this.nextDirective();
    		this.executeOperation(flow);
    	}else if(this.workFlow==OperatingDirective.OPERATING_WRITE_VIBRATION_VOICE){
    		this.notifyUserInfo();
    		OperatingDirective  flow=this.nextDirective();
    		this.executeOperation(flow);
    	}
    	else if(this.workFlow==OperatingDirective.OPERATING_WRITE_ALARM_CLOCK){
    		PedometerAlarmClock alarm=PushManager.getInstance().getPedometerAlarmClock(this.deviceInfo,this.workType);
    		if(this.getDeviceListener()!=null&&alarm!=null)
    		this.getDeviceListener().onProductUserInfo(macAddress,alarm.getDeviceId(),alarm.getMemberId(),ProductUserInfoType.PEDOMETER_ALARM_CLOCK);
    		OperatingDirective  flow=this.nextDirective();
    		this.executeOperation(flow);
    	}else if(this.workFlow==OperatingDirective.OPERATING_WRITE_UTC_TIME){//血压产品在写完时间后，不要下一步流程,...
    		String deviceProtocol=this.deviceInfo.getProtocolType();
    		if(deviceProtocol.equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())){
        		this.workFlow=this.nextDirective();
    		}else
    		this.executeOperation(this.nextDirective());
    	}else if(this.workFlow==OperatingDirective.OPERATING_WRITE_DISCONNECT){
    		this.workFlow=this.nextDirective();
    	}
    	else{
    		this.executeOperation(this.nextDirective());
    	}
    }

	
	// True only when the info characteristic list is non-null and non-empty.
	private boolean hasDeviceInfoCharacteristic(){
		boolean hasCharacteristic=false;
		if(infoCharacteristics!=null&&infoCharacteristics.size()>0){
			BleLog.log(this,"has device info characteristic to read...",1);
			hasCharacteristic=true;
		}
		return hasCharacteristic;
	}

	@Override
	public String getMacAddress() {
		return this.macAddress;
	}
}
