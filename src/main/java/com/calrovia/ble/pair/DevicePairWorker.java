/*
 * Runs a Bluetooth pairing session as a chain of operating directives. connect() resets the
 * per-session state and starts the base worker's connection. GATT events then call back into this
 * class: characteristic status, the password and random-number packets, and completed writes. Each
 * callback pulls the next directive and runs it through executeOperation, which writes a command
 * to the download characteristic. advanceOperation decides after each write whether to run the
 * next step at once or hold it in workFlow until an outside event arrives, such as bindUser. A
 * HandlerThread carries the timeout and reconnect tasks. A session ends by reporting success or
 * failure to the device listener and setting the work type back to FREE.
 */
package com.calrovia.ble.pair;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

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
import com.calrovia.ble.d.scale.DeviceListener;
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
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * A worker for bluetooth device pair,which manage all the procedure of pair<br>
 * It receives the password and the random number of the device, reads the device information characteristics,
 * binds or unbinds a user number and writes the user settings to the device, then reports the pairing result
 * to the listener.
 */
@SuppressLint({"DefaultLocale", "InlinedApi"})
public class DevicePairWorker extends BaseBleWorker
{
	private static final String TAG = DevicePairWorker.class.getSimpleName();
	/** 密码 */
	private byte[] password;
	/**
	 * 待删除的用户号
	 */
	private int unbindUserNumber;
	/**
	 * 用户号
	 */
	private int userNumber;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 随机数
	 */
	private byte[] randomNumber;
	/** 配对上限用户信息 */
	private List userInfoList;

	/**
	 * 是否notify状态
	 */
	private boolean notifyEnabled;
	// Set by advanceOperation once the broadcast ID write finishes. Together with
	// randomNumberReceived it gates the step after OPERATING_WRITE_BROADCAST_ID, so whichever of
	// the two events comes last moves the flow on.
	private boolean broadcastIdSent;

	// Set by saveRandomNumber and cleared by resetState at each connect.
	private boolean randomNumberReceived;
    // Service under which writeCommand addresses the download characteristic. advanceOperation
    // also logs part of its string, so it must be non-null by the time the XOR result write
    // completes.
    UUID serviceUuid;

	// Handed to connectDevice in connect, so the base worker's GATT events reach this worker
	// through it.
	private GattEventListener connectCallback = new ConnectListener(this);
    // Removed from workerHandler by cancelPendingTasks, together with reconnectTask.
    Runnable timeoutTask = new ConnectRequestTask(this);
	// Posted by reconnect with a 1000 ms delay. Removed by both cancelReconnect and
	// cancelPendingTasks.
	private Runnable reconnectTask = new ReconnectTask(this);
    // Started in the constructor and set to null by quitWorkerThread. connect creates a new one
    // when it is null, so the worker can connect again after disconnect.
    HandlerThread workerThread ;
    Handler workerHandler;
    // Compared with 5 in reconnect and reset to 0 in onDisconnect.
    int reconnectCount;
	// Selects the protocol-specific branches in onCharacteristicStatus before the generic pairing
	// check.
	ProtocolType protocolType;

	/**
	 * Construction method for {@link DevicePairWorker} with user's mac address
	 * and pairing parameters
	 * 
	 * @param macAddress device mac address
	 * @param deviceInfo info of the device which need be pair
	 * @param context Android context
	 */
	public DevicePairWorker(String macAddress, LsDeviceInfo deviceInfo, Context context)
	{
        // The base worker must hold the address, device info and context before anything below
        // touches them.
        super.initialize(macAddress,deviceInfo,context);
        reconnectCount= 0;
        // currentCommand is read directly by the write directives in executeOperation, so
        // something must set it before one of those directives runs.
        pendingResponse = null;
        currentCommand= null;
        workerThread = new HandlerThread("DevicePairWorker");
        workerThread.start();
        // The handler is bound to the new thread's looper, so delayed timeout and reconnect tasks
        // run on that thread, not on the caller's.
        workerHandler = new ConnectHandler(this, workerThread.getLooper());
	}

	// The listener may be absent, but the work type is reset to FREE regardless. That reset is
	// what lets connect accept the next request.
	private void notifyPairResult(LsDeviceInfo deviceInfo, PairedResultsStatus status)
	{
		if (getDeviceListener() != null)
			this.getDeviceListener().onPairingResult(deviceInfo, status);
		workType = DeviceWorkType.FREE;
	}

	// With the blood-pressure command-start protocol, one directive is taken, and only the
	// start-measure directive is kept in workFlow to wait. No return follows, so the pairing check
	// below still runs. Kitchen and generic-fat protocols store the next directive without running
	// it and stop here.
	void onCharacteristicStatus(CharacteristicStatus characteristicStatus)
	{
       if(protocolType == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL)
       {
    	   OperatingDirective currentOpr =  nextDirective();
    	   if (currentOpr == OperatingDirective.OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE)
    	   {
    		 BleLog.log(this, "waiting for start to measuring,service uuid-"+BleUtils.getShortUuid(serviceUuid), 3);
    		 workFlow = currentOpr;
    	   }
	   }
       if(protocolType == ProtocolType.KITCHEN_PROTOCOL || protocolType == ProtocolType.GENERIC_FAT)
       {
    	   workFlow =  nextDirective();  
         return;
       }
		if (DeviceWorkType.PAIR_DEVICE == workType)
		{
			// Until savePassword sets notifyEnabled, nothing advances here; savePassword then
			// advances itself if the descriptor flag is already set.
			if (!this.notifyEnabled)
				return;
			// descriptorEnabled is cleared before advancing. savePassword checks the same flag, so
			// this keeps one step from being run twice.
			if (descriptorEnabled)
			{
				descriptorEnabled = false;
				this.executeOperation(nextDirective());
			}
		}
	}

	// runs the step of the pairing procedure given by the directive
	@SuppressLint("InlinedApi")
	void executeOperation(OperatingDirective currentOpr)
	{
		// Stays null for directives that only move the flow on or wait.
		byte[] command = null;
		switch (currentOpr)
		{
			// The random number itself arrives through saveRandomNumber; this directive only steps
			// past.
			case OPERATING_RECEIVE_RANDOM_NUMBER:
				this.executeOperation(nextDirective());
				break;
			case OPERATING_WRITE_BROADCAST_ID:
                 String broadcastId = deviceInfo.getBroadcastID();
                 // With no stored broadcast ID, bytes 1 to 4 of a fresh random-number command
                 // become the ID. They are turned into a hex string and saved on deviceInfo, and
                 // that same command is what gets written.
                 if(broadcastId==null ||broadcastId.length()==0)
                 {
                		command = PedometerCommands.buildRandomNumberCommand();
                	    byte byte0 = command[1];
                	    byte byte1 = command[2];
                	    byte byte2 = command[3];
                	    byte byte3 = command[4];
                	    byte[] bid= new byte[]{byte0,byte1,byte2,byte3};
                	    broadcastId = BleUtils.bytesToHex(bid);
                        deviceInfo.setBroadcastID(broadcastId);
                   
                 } else
                 {
                		command= PedometerCommands.buildBroadcastIdCommand(broadcastId);
                 }
 
				// When this write completes, advanceOperation sets broadcastIdSent while workFlow
				// still names this directive.
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_BROADCAST_ID_ON_SYNC:
                 // Unlike the pairing variant, no ID is generated here; an empty ID leaves the
                 // command null.
                 if(deviceInfo.getBroadcastID()==null ||deviceInfo.getBroadcastID().length()==0)
                 {
                	 command=null;
                 } else
                 {
                		command= PedometerCommands.buildBroadcastIdCommand(deviceInfo.getBroadcastID());
                 }
				this.writeCommand(command);
				break;
			case OPERATING_READ_DEVICE_INFO:
				// With no info characteristics to read, the flow skips straight on instead of
				// waiting for a read result that would never come.
				if (this.hasDeviceInfoToRead())
				{
					super.readCharacteristics(infoCharacteristics, null);
				} else
				{
					this.executeOperation(nextDirective());
				}
				break;
			case OPERATING_RECEIVE_PASSWORD:
				// The four password bytes captured by savePassword are saved hex-encoded on
				// deviceInfo; the XOR step below reads them back from there.
				String pwd = BleUtils.bytesToHex(password);
				deviceInfo.setPassword(pwd);
				this.executeOperation(nextDirective());
				break;
			case OPERATING_WRITE_XOR_RESULTS:
				// Needs both the saved password and the random number; if either is missing the
				// session is cancelled, which reports PAIR_FAILED while pairing.
				if (deviceInfo.getPassword() != null && randomNumber != null)
				{
					command = PedometerCommands.buildEncryptedPasswordCommand(deviceInfo.getPassword(), randomNumber);
					this.writeCommand(command);
				} else
				{

					onDisconnect(DisconnectStatus.CANCEL);
				}
				break;
			case OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS:
				// Clearing the flag first means only a later setting of it lets
				// onCharacteristicStatus or savePassword advance past this step.
				descriptorEnabled = false;
				super.enableNotify(notifyCharacteristics, null);
				break;
			case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:
				descriptorEnabled = false;
				super.enableNotify(notifyCharacteristics, null);
				break;
			case OPERATING_WRITE_START_MEASURE_COMMAND_TO_DEVICE:
				this.executeOperation(nextDirective());
				break;
			case OPERATING_WRITE_BIND_USER_NUMBER:
				// userNumber and userName come from bindUser, which runs this directive only when
				// workFlow is held on it.
				command = PedometerCommands.buildUserNameCommand(userNumber, userName);
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_UNBIND_USER_NUMBER:
				command = PedometerCommands.buildDeletePairedInfoCommand(unbindUserNumber);
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_USER_INFO:
				command = currentCommand.getCommandData();
				// reset user number while pairing
				if (DeviceWorkType.PAIR_DEVICE == workType)
					if (command != null && command.length > 3 && userNumber != 0)
					{
						command[2] = (byte) userNumber;
					}
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_DISCONNECT:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_TARGET_STATE_TO_PEDOMETER:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_CURRENT_STATE_TO_PEDOMETER:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_UNIT_CONVERSION_TO_PEDOMETER:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_USER_MESSAGE_TO_PEDOMETER:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_ALARM_CLOCK:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_UTC_TIME:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;
			case OPERATING_WRITE_VIBRATION_VOICE:
				command = currentCommand.getCommandData();
				this.writeCommand(command);
				break;	
			// Writes nothing and does not advance.
			case OPERATING_SET_NOTIFY_FOR_DESCRIPTOR:
				
				break;
			// Reports the stored user info to the listener, then continues without a write.
			case WRITE_PEDOMETER_USER_INFO_DONE:	
				notifyUserInfo();
				this.executeOperation(nextDirective());
				break;
			case OPERATING_PAIRED_RESULTS_PROCESS:
				BleLog.log(this, "Done!the pairing is successful.", 1);
				// The address and user number are saved on deviceInfo before the listener receives
				// it. notifyPairResult then frees the worker.
				deviceInfo.setMacAddress(macAddress);
				deviceInfo.setDeviceUserNumber(userNumber);
				notifyPairResult(deviceInfo, PairedResultsStatus.PAIR_SUCCESSFULLY);
				break;
			case OPERATING_WAITING_TO_RECEIVE_DATA:
				// Only logs; the flow stays here until measurement data arrives.
				BleLog.log(this, "waiting to receive the measure data ...", 2);
				break;

			default:

				// Any directive without a case cancels the session.
				onDisconnect(DisconnectStatus.CANCEL);
				break;

		}
	}

	// Copies bytes 1 to 4 of the packet into the 4-byte buffer from resetState, so value needs at
	// least 5 bytes. The flow advances here only while pairing, and only if the broadcast ID write
	// has already finished. Otherwise advanceOperation advances when that write completes.
	void saveRandomNumber(byte[] value)
	{
		randomNumber[0] = value[1];
		randomNumber[1] = value[2];
		randomNumber[2] = value[3];
		randomNumber[3] = value[4];
		this.randomNumberReceived = true;
		if (DeviceWorkType.PAIR_DEVICE == workType)
		{
			if (workFlow == OperatingDirective.OPERATING_WRITE_BROADCAST_ID && broadcastIdSent
					&& randomNumberReceived)
			{
				this.executeOperation(nextDirective());
			}
		}
	}

	// Rejects at once when the list is empty or the number exceeds the list size, then searches
	// linearly. With users 1 and 2, input 3 fails the size check and input 2 is found.
	private boolean hasUserNumber(int inputNumber)
	{
		if (userInfoList != null && userInfoList.size() > 0)
		{
			if (!(inputNumber <= userInfoList.size()))
				return false;
		} else
		{
			return false;
		}
		boolean hasCurrentNumber = false;
		Iterator it = userInfoList.iterator();
		while (it.hasNext())
		{
			DeviceUserInfo userInfo = (DeviceUserInfo) it.next();
			if (userInfo.getUserNumber() == (inputNumber))
			{
				hasCurrentNumber = true;
				break;
			}
		}
		return hasCurrentNumber;
	}

	// notify state to listener

	void notifyConnectState(DeviceConnectState deviceConnectState)
	{
		setConnectState(deviceConnectState);
		if (DeviceConnectState.CONNECTED_SUCCESS == deviceConnectState
				|| DeviceConnectState.DISCONNECTED == deviceConnectState
				|| DeviceConnectState.CONNECTED_FAILED == deviceConnectState)
		{
			System.err.println("callback device connect state >>" + deviceConnectState);
			if (getDeviceListener() != null)
				getDeviceListener().onConnectStateChange(getMacAddress(), deviceConnectState, this);
		}

	}

	@SuppressLint("NewApi")
	void onDisconnect(DisconnectStatus disconnectStatus)
	{
		if (DeviceWorkType.PAIR_DEVICE == workType)
		{
			String logContent = "failed to pair device,status error >>" + DevicePairWorker.this.getWorkingStatus();
			this.print(this.createLogInfo(logContent, 1));
			DevicePairWorker.this.notifyPairResult(deviceInfo, PairedResultsStatus.PAIR_FAILED);

		}
		// cancel timeout task
		this.cancelPendingTasks();
		this.cancelReconnect();

		this.reconnectCount = 0;

		if (DisconnectStatus.REQUEST != disconnectStatus)
			handleDisconnect(disconnectStatus);
	}

	// A password packet is accepted only while pairing with workFlow on the notify step; at any
	// other time it cancels the session. It needs at least 5 bytes. If the descriptor result came
	// first, the flow advances here; otherwise onCharacteristicStatus advances later.
	void savePassword(byte[] value)
	{
		if (password == null || value == null)
			return;
		if (DeviceWorkType.PAIR_DEVICE == workType
				&& workFlow == OperatingDirective.OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS)
		{
			password[0] = value[1];
			password[1] = value[2];
			password[2] = value[3];
			password[3] = value[4];
			notifyEnabled = true;
			if (notifyEnabled && descriptorEnabled)
			{
				descriptorEnabled = false;
				this.executeOperation(nextDirective());
			}
		} else
		{
			String logContent = "failed to save with password,status >>" + workType + "; step >>"
					+ this.getWorkingStatus();
			this.print(this.createLogInfo(logContent, 1));
			this.onDisconnect(DisconnectStatus.CANCEL);
		}
	}

	// The number must not be 0 or -1 and must already be in userInfoList. The name must be
	// non-null and at most 16 characters. With users 1 and 2, (2, "Ann") passes and (5, "Ann")
	// fails.
	private boolean checkBindParams(int inputNumber, String username)
	{
		boolean flag = true;
		if ((inputNumber == -1 || inputNumber == 0) || !this.hasUserNumber(inputNumber))
		{
			BleLog.log(this, "Error,userNumber is inValid:" + inputNumber, 1);
			flag = false;
		} else if (username == null || username.length() > 16)
		{

			BleLog.log(this, "Error,userName is inValid:" + username, 1);
			flag = false;
		}
		return flag;
	}

	// Each user packet adds one entry. The full list goes to the listener when its size reaches
	// the device's maximum user quantity, provided that is below 9. For example, with a maximum of
	// 4, the fourth packet triggers the callback.
	final void addUserInfo(byte[] value)
	{
		int userNumber = PacketParser.parseUserNumber(value);
		String userName = PacketParser.parseUserName(value);
		DeviceUserInfo user = new DeviceUserInfo(userNumber, userName);
		user.setDeviceId(deviceInfo.getDeviceId());
		userInfoList.add(user);
		if (userInfoList.size() == deviceInfo.getMaxUserQuantity() && userInfoList.size() < 9)
		{
			// send the current user list to client
			if (this.getDeviceListener() != null)
			{
				this.getDeviceListener().onDevicesFound(macAddress, userInfoList);
			}

		}
	}

	@SuppressLint("InlinedApi")
	private void writeCommand(byte[] command)
	{
		// Each command goes with the default write type to the download characteristic under
		// serviceUuid.
		writeCharacteristic(command, serviceUuid , BleUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
				PacketProfile.UNKNOWN, ResponseType.UNKNOWN);
		// If the worker is not busy, and there are stored responses left, send
		// the next one
		if (!isBusy() && commandQueue != null && commandQueue.size() > 0)
		{
			currentPacket = commandQueue.remove();
			sendResponsePacket(currentPacket);
		}
	}

	// Run by connect before each session so that no password, random number, user list or progress
	// flags carry over. Fresh 4-byte buffers are what savePassword and saveRandomNumber fill in.
	private void resetState()
	{
		this.descriptorEnabled = false;
		this.descriptorEnabled = false;
		this.notifyEnabled = false;
		this.password = new byte[4];
		this.randomNumber = new byte[4];
		this.userInfoList = new ArrayList<DeviceUserInfo>();
		this.userNumber = 0;
		this.unbindUserNumber = -1;
		this.randomNumberReceived = false;
		this.broadcastIdSent = false;
	}

	final void cancelReconnect()
	{
		if (workerHandler!=null)
		   workerHandler.removeCallbacks(reconnectTask);
	}

	void cancelPendingTasks()
	{
		if (workerHandler!=null)
		{
           workerHandler.removeCallbacks(timeoutTask);
           workerHandler.removeCallbacks(reconnectTask);
		}
	}

	// Below five attempts, schedules reconnectTask after one second; the count is not increased
	// here. At five or more, it cancels the session, frees the worker and tells the listener the
	// device is disconnected.
	final void reconnect()
	{
		if (reconnectCount < 5)
		{
			print(this.createLogInfo("reconnect device with count="+reconnectCount, 1));	
			workerHandler.postDelayed(reconnectTask, 1000);
		} else
		{
			String destinationContent ="failed to reconnect device with count="+reconnectCount;
			print(this.createLogInfo(destinationContent, 1));
			this.onDisconnect(DisconnectStatus.CANCEL);
			workType = DeviceWorkType.FREE;
			if (getDeviceListener() != null)
			{
				getDeviceListener().onConnectStateChange(getMacAddress(), DeviceConnectState.DISCONNECTED, this);
			}
		}
	}

	// The device type must be non-null. Stored push settings are looked up by address and their
	// device and member IDs reported. For the scale branch, a vibration-voice entry is reported
	// only if a weight user info also exists.
	private void notifyUserInfo()
	{
		if (getDeviceListener() == null)
			return;
		String deviceType = deviceInfo.getDeviceType();

		if (deviceType.equals("04")) // pedometer
		{
			PedometerUserInfo user = PushManager.getInstance().getPedometerUserInfo(deviceInfo.getMacAddress());
			if (user != null)
			{
				getDeviceListener().onProductUserInfo(macAddress, user.getDeviceId(), user.getMemberId(),
						ProductUserInfoType.PEDOMETER_USER_INFO);
			}

		} else if (deviceType.equals("02") || deviceType.equals("01")) // 体脂秤或体重秤
		{
			WeightUserInfo user = PushManager.getInstance().getWeightUserInfo(deviceInfo.getMacAddress());
			if (user != null)
			{
				getDeviceListener().onProductUserInfo(macAddress, user.getDeviceId(), user.getMemberId(),
						ProductUserInfoType.WEIGHT_USER_INFO);
			}
			if (PushManager.getInstance().getVibrationVoice(deviceInfo.getMacAddress()) != null && user != null)
			{
				getDeviceListener().onProductUserInfo(macAddress, user.getDeviceId(), user.getMemberId(),
						ProductUserInfoType.VIBRATION_VOICE);
			}

		}
	}

	// Branches on workFlow, the directive whose write has just completed.
	final void advanceOperation()
	{
		if (workFlow == OperatingDirective.OPERATING_WRITE_BROADCAST_ID)
		{
			broadcastIdSent = true;
			if (randomNumberReceived && broadcastIdSent)
			{
				this.executeOperation(nextDirective());
			}
		} else if (workFlow == OperatingDirective.OPERATING_WRITE_XOR_RESULTS)
		{
			// If the next step is binding a user number, it is held in workFlow until the app
			// calls bindUser; otherwise it runs at once.
			OperatingDirective nextOpr=nextDirective();
			if (nextOpr == OperatingDirective.OPERATING_WRITE_BIND_USER_NUMBER)
			{
				// Characters 4 to 7 of the UUID string are the short form for UUIDs built on the
				// Bluetooth base UUID.
				BleLog.log(this, "Pro(A3)-Pair,service uuid-" + serviceUuid.toString().substring(4,8), 3);
				workFlow = nextOpr;
			} else
			{
				BleLog.log(this, "Pro(A2)-Pair,service uuid-" + serviceUuid.toString().substring(4,8), 3);
				this.executeOperation(nextOpr);
			}
		
		} else if (workFlow == OperatingDirective.OPERATING_WRITE_USER_INFO)
		{
			notifyUserInfo();
			this.executeOperation(nextDirective());
		} else if (workFlow == OperatingDirective.OPERATING_WRITE_VIBRATION_VOICE)
		{
			notifyUserInfo();
			this.executeOperation(nextDirective());
		} else if (workFlow == OperatingDirective.OPERATING_WRITE_ALARM_CLOCK)
		{
			PedometerAlarmClock clock = PushManager.getInstance().getPedometerAlarmClock(deviceInfo,
					DeviceWorkType.PAIR_DEVICE);
			if (this.getDeviceListener() != null && clock != null)
			{
				this.getDeviceListener().onProductUserInfo(macAddress, clock.getDeviceId(), clock.getMemberId(),
						ProductUserInfoType.PEDOMETER_ALARM_CLOCK);
			}
			this.executeOperation(nextDirective());

		} else if (workFlow == OperatingDirective.OPERATING_WRITE_UTC_TIME)
		{
			 String deviceProtocolType = deviceInfo.getProtocolType();
			 // For blood-pressure command-start devices, the step after the time write is held
			 // rather than run.
			 if(deviceProtocolType.equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString()))
			 {
				 workFlow = nextDirective();
			 }	 else
		     {
		    	 this.executeOperation(nextDirective());
		     }
		} else if (workFlow == OperatingDirective.OPERATING_WRITE_DISCONNECT)
		{
			// Once the disconnect command is written, no timeout or reconnect should fire.
			this.cancelPendingTasks();
			workFlow = nextDirective();
			// finish the pairing when the next step is the paired results process
			if (workType == DeviceWorkType.PAIR_DEVICE &&
					OperatingDirective.OPERATING_PAIRED_RESULTS_PROCESS == workFlow)
			{
				this.executeOperation(workFlow);
				workType = DeviceWorkType.FREE;

			}

		} else
		{
			this.executeOperation(nextDirective());
		}

	}

	private boolean hasDeviceInfoToRead()
	{
		// Counts as nothing to read when the base worker's list is missing or empty.
		if (infoCharacteristics != null && infoCharacteristics.size() > 0)
		{
			BleLog.log(this, "has device info characteristic to read...", 1);
			return true;
		}
		return false;
	}

	@Override
	public DeviceConnectState getConnectState() {
		return connectState;
	}

	public void setStateListener(DeviceListener deviceListener) {
		this.deviceListener = deviceListener;
	}

	@Override
	public void onPushEvent(PushEventListener listener) {

	}

	/**
	 * connect bluetooth device with mac address
	 * 
	 * @param macAddress
	 *            input device mac address
	 */
	public void connect(String macAddress,Queue serviceQueue,DeviceWorkType workerType)
	{
		if (DeviceWorkType.FREE != workType)
		{
			String error = "failed to send connect device request,status error=" + workType;
		  print(this.createMessageLogInfo(deviceInfo.getMacAddress(),error, BleActionEventType.Warning_Message,null, false));
		  return;	
		} 
		if (!BluetoothAdapter.checkBluetoothAddress(macAddress) || serviceQueue==null)
		{
			String error = "failed to send connect device request with address=" + macAddress;
			print(this.createMessageLogInfo(deviceInfo.getMacAddress(),error, BleActionEventType.Warning_Message,null, false));
		}else
		{
		     if (workerThread == null)
		     {
		         workerThread = new HandlerThread("DevicePairWorker");
		         workerThread.start();
		         workerHandler = new ConnectHandler(this, workerThread.getLooper());
		     }
		     this.resetState();
		     super.connectDevice(macAddress,serviceQueue, connectCallback,workerType);
	     }
	}

	/**
	 * bind current bluetooth device with a specific user<br>
	 * 
	 * @param inputNumber
	 *            user number
	 * @param name
	 *            user name
	 * @return false bind operation is failed,true otherwise
	 */
	public boolean bindUser(int inputNumber, String name)
	{
		boolean flag = true;
		if (this.checkBindParams(inputNumber, name))
		{
			this.userNumber = inputNumber;
			this.userName = name;
			if (workFlow == OperatingDirective.OPERATING_WRITE_BIND_USER_NUMBER)
			{
				this.executeOperation(workFlow);
			} else
			{
				BleLog.log(this, "Error,failed to bind device user -" + this.getWorkingStatus(), 1);
				this.onDisconnect(DisconnectStatus.CANCEL);
				flag = false;
			}
		} else
		{
			this.onDisconnect(DisconnectStatus.CANCEL);
			flag = false;

		}
		return flag;
	}

	@Override
	public void disconnect() {
		this.cancelReconnect();
		this.cancelPendingTasks();
		this.quitWorkerThread();
		super.closeConnection();
		onDisconnect(DisconnectStatus.REQUEST);
	}

	@SuppressLint("NewApi")
	public void quitWorkerThread(){
		 if(workerThread != null){
			 BleLog.log(this, "clear up handler thread caching on device pair worker,now....", 3);
			 ActionReporter.getInstance().report(macAddress, BleActionEventType.Warning_Message, true, 
					                        "clear up handler thread caching on device pair worker,now....", null);
		    	workerThread.quitSafely();
		    	workerThread = null;
		    }
	 }

	 @Override
	 public String getMacAddress(){
			return macAddress;
		}

}
