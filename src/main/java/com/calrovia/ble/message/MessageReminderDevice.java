/*
 * Drives a Bluetooth LE link to a wearable that shows incoming-call and notification reminders, on
 * top of the shared worker base class. A connect request is accepted only while the worker is
 * FREE. Push events are forwarded only while the state is CONNECTED_SUCCESS, and are written to
 * the ANCS write characteristic. Connect-state changes and caller-service availability go to the
 * device listener. A private handler thread runs the retry and idle tasks. Both tasks are
 * cancelled on every disconnect, and the thread is quit only by disconnect().
 */
package com.calrovia.ble.message;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneState;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.d.scale.DeviceListener;
import com.calrovia.ble.gatt.BleUuids;
import com.calrovia.ble.gatt.packet.GattCallbackAdapter;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.gatt.callback.GattEventListener;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.protocol.OperatingDirective;
import com.calrovia.ble.protocol.ResponseType;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.push.event.PushEventListener;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Worker for one device address; the flags below are reset at the start of each connect attempt
 * and again in handleDisconnect.
 */
@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class MessageReminderDevice extends BaseBleWorker {
	private static final String TAG = MessageReminderDevice.class.getSimpleName();
	// Set only by connectDevice(BluetoothDevice, ...), which stores the caller's flag.
	boolean connectFlag;
	// True when the current connection was started from a BluetoothDevice object rather than from
	// an address string.
	boolean useDeviceObject;
	// Gates both push paths: while false, ANCS and call messages are logged and dropped.
	boolean characteristicEnabled;
	ProtocolType protocolType;
	// Read by the push permission check in handlePushCommand.
	ProtocolType pushProtocol;
	BluetoothDevice device;
	HandlerThread handlerThread;
	Handler handler;
	int retryCount = 0;
	// The retry and idle tasks run on handler, so cancelling them needs handler to be non-null.
	Runnable retryTask = new ReconnectTask(this);
	private GattEventListener connectCallback = new DeviceCallback(this);
	private Runnable idleTask = new ConnectFailTask(this);

	// Starts a dedicated looper thread at construction time, so every instance owns a thread until
	// disconnect() quits it.
	public MessageReminderDevice(String macAddress, LsDeviceInfo deviceInfo, Context context) {
		super.initialize(macAddress, deviceInfo, context);
		retryCount = 0;
		connectFlag = false;
		useDeviceObject = false;
		bluetoothGatt = null;
		this.bluetoothGatt = null;
		this.characteristicEnabled = false;
		handlerThread = new HandlerThread("MessageReminderHandler");
		handlerThread.start();
		this.handler = new ReminderDeviceHandler(this, handlerThread.getLooper());
	}

	@Override
	public DeviceConnectState getConnectState() {
		return this.connectState;
	}

	/**
	 * notify connect state
	 * 
	 * @param connectState
	 */
	void notifyConnectState(DeviceConnectState connectState) {
		// The state is stored before any listener call, so getConnectState already returns the new
		// value inside the callbacks.
		setConnectState(connectState);
		// Failure and disconnect always mark the caller service UNAVAILABLE. During a SYNC_DATA
		// connect or indicate step, the connect-state callback is also withheld; setConnectState
		// above has already run.
		if (DeviceConnectState.CONNECTED_FAILED == connectState || DeviceConnectState.DISCONNECTED == connectState) {
			if (getDeviceListener() != null)
				getDeviceListener().onCallerServiceState(macAddress, CallerServiceState.UNAVAILABLE);
			if (this.workType == DeviceWorkType.SYNC_DATA
					&& (this.workFlow == OperatingDirective.OPERATING_SET_INDICATE_FOR_CHARACTERISTICS || this.workFlow == OperatingDirective.OPERATING_CONNECT_DEVICE)) {
				return;
			}
		}
		// Only these three states reach onConnectStateChange; all other states stop at
		// setConnectState.
		if (DeviceConnectState.CONNECTED_SUCCESS == connectState || DeviceConnectState.DISCONNECTED == connectState
				|| DeviceConnectState.CONNECTED_FAILED == connectState) {
			if (getDeviceListener() != null) {
				getDeviceListener().onConnectStateChange(this.getDeviceAddress(), connectState, this);
			}
		}
	}

	/**
	 * Moves on to the next step of the working flow after the given operation.
	 */
	void handleOperatingState(OperatingDirective operating) {
		// A null directive does nothing. READ_DEVICE_INFO is not a step of its own: the method
		// recurses at once on the directive returned by nextDirective().
		if (operating != null) {
			switch (operating) {
			case OPERATING_READ_DEVICE_INFO:
				handleOperatingState(nextDirective());
				break;
			case OPERATING_SET_INDICATE_FOR_CHARACTERISTICS:
				// rediscover the call services only
				this.pendingResponse = null;
				this.characteristicEnabled = false;
				this.requestReady = false;
				this.serviceType = GattServiceType.CALL_SERVICE;
				// Narrows the cached services to the call service before notifications are
				// enabled, so only its characteristics are set up again.
				this.services = BleUtils.filterServicesByType(services, GattServiceType.CALL_SERVICE);
				enableNotify(services, null);
				break;
			case OPERATING_WAITING_TO_RECEIVE_DATA:
				BleLog.write(this, "waiting to receive the measure data ...", 2);
				break;
			default:
				BleLog.write(this, "Error,failed to handle next working flow..." + this.getWorkingStatus(), 3);
				// Any other directive is treated as a broken flow, and the connection is torn down
				// with CANCEL.
				handleDisconnect(DisconnectStatus.CANCEL);
				break;
			}
		}
	}

	/**
	 * send telephony call message to device
	 */
	private void sendCallMessage(String message, PhoneState phoneState) {
		// Both branches write to the same service and characteristic with the same profile and
		// response type; only the payload depends on the phone state.
		UUID serviceUUID = BleUuids.PEDOMETER_ANCS_SERVICE_UUID;
		UUID characterUUID = BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
		PacketProfile profile = PacketProfile.PUSH_CALL_MESSAGE;
		ResponseType responseType = ResponseType.RESPONSE_CALL_MESSAGE;
		if (phoneState == PhoneState.RINGING) {
			// While ringing, the caller text is split into several hex strings. Each string is
			// written as its own packet, in list order. A message split into three strings gives
			// three writes.
			List<String> msgArray = GattCallbackAdapter.splitCallMessage(message);
			if (msgArray != null) {
				for (String msg : msgArray) {
					byte[] value = BleUtils.hexCharsToBytes(msg.toCharArray());
					this.writeCharacteristic(value, serviceUUID, characterUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, profile, responseType);
				}
				// send the next queued packet if the worker is idle
				if (!this.isBusy() && this.requestReady && this.commandQueue != null && commandQueue.size() > 0) {
					// Takes the packet at the head of the queue, so queued packets go out in
					// first-in order.
					this.currentPacket = commandQueue.remove();
					sendResponsePacket(currentPacket);
				}
			} else {
				// This branch runs only when msgArray is null, so the logged text ends in "null".
				BleLog.write(this, "Warning,failed to send telephony call message to device..reason call message" + msgArray, 1);
			}
		} else {
			// Every phone state other than RINGING sends this same fixed six-byte packet, whatever
			// the message text.
			byte[] value = new byte[] { 1, 4, 1, 2, 0, 3 };
			this.writeCharacteristic(value, serviceUUID, characterUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, profile, responseType);
			// send the next queued packet if the worker is idle
			if (!this.isBusy() && this.requestReady && this.commandQueue != null && commandQueue.size() > 0) {
				this.currentPacket = commandQueue.remove();
				sendResponsePacket(currentPacket);
			}
		}
	}

	/**
	 * send ancs message to device
	 * 
	 * @param data
	 * @param characteristicEnabled
	 */
	@SuppressLint("InlinedApi")
	void sendAncsData(byte[] data, boolean characteristicEnabled, PacketProfile profile, ResponseType responseType) {
		// Locks on this, the same lock handlePushCommand holds when it calls here; Java monitors
		// are re-entrant, so the nested lock does not block. Unlike sendCallMessage, the queue
		// drain below does not check requestReady.
		synchronized (this) {
			UUID serviceUUID = BleUuids.PEDOMETER_ANCS_SERVICE_UUID;
			UUID characterUUID = BleUuids.PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID;
			this.writeCharacteristic(data, serviceUUID, characterUUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, profile, responseType);
			// send the next queued packet if the worker is idle
			if (!this.isBusy() && this.commandQueue != null && commandQueue.size() > 0) {
				this.currentPacket = commandQueue.remove();
				sendResponsePacket(currentPacket);
			}
		}
	}

	/**
	 * Resets the worker state after a disconnect.
	 * 
	 * @param reason
	 */
	@SuppressLint("NewApi")
	public void handleDisconnect(DisconnectStatus reason) {
		// Pending retry and idle tasks are removed first, so neither can run against the state
		// cleared below.
		cancelRetryTask();
		cancelIdleTask();
		this.useDeviceObject = false;
		this.retryCount = 0;
		// The flag is cleared before the listener call, so a second disconnect does not report
		// UNAVAILABLE twice.
		if (this.characteristicEnabled && getDeviceListener() != null) {
			this.characteristicEnabled = false;
			getDeviceListener().onCallerServiceState(macAddress, CallerServiceState.UNAVAILABLE);
		}
		// REQUEST comes only from disconnect(), which has already closed the connection through
		// the base class, so the base handling is skipped here.
		if (DisconnectStatus.REQUEST != reason) {
			super.handleDisconnect(reason);
		}
	}

	public void setListener(DeviceListener listener) {
		this.deviceListener = listener;
	}

	/**
	 * connect device with Ble by its address.
	 * 
	 * @param deviceAddress
	 *            the address of connect device.
	 * @param filters
	 *            the queue passed on to the connection
	 * @param workType
	 *            the work type passed on to the connection
	 */
	public void connectAddress(String deviceAddress, Queue filters, DeviceWorkType workType) {
		// A second connect while a work type is active is rejected and only logged; the current
		// connection is left as it is.
		if (DeviceWorkType.FREE == this.workType) {
			if (BluetoothAdapter.checkBluetoothAddress(deviceAddress) && filters != null) {
				this.serviceType = GattServiceType.CALL_SERVICE;
				this.pendingResponse = null;
				this.requestReady = false;
				this.useDeviceObject = false;
				this.characteristicEnabled = false;
				// Enum valueOf throws IllegalArgumentException when the device-info string matches
				// no ProtocolType constant.
				this.protocolType = ProtocolType.valueOf(deviceInfo.getProtocolType());
				super.connectDevice(deviceAddress, filters, connectCallback, workType);
			} else {
				String message = "failed to send connect device request with address=" + deviceAddress;
				print(this.createMessageLogInfo(deviceInfo.getMacAddress(), message, BleActionEventType.Warning_Message, null, false));
			}
		} else {
			String message = "failed to send connect device request,status error=" + this.workType;
			print(this.createMessageLogInfo(deviceInfo.getMacAddress(), message, BleActionEventType.Warning_Message, null, false));
		}
	}

	/**
	 * connect device with Ble by its BluetoothDevice object.
	 * 
	 * @param device
	 *            the device to connect.
	 * @param filters
	 *            the queue passed on to the connection
	 * @param connectFlag
	 *            the connect flag kept by this worker
	 * @param workType
	 *            the work type passed on to the connection
	 */
	public void connectDevice(BluetoothDevice device, Queue filters, boolean connectFlag, DeviceWorkType workType) {
		if (DeviceWorkType.FREE == this.workType) {
			// A null device, a device with no address, or a null queue is rejected without
			// changing any state.
			if (device != null && device.getAddress() != null && filters != null) {
				this.serviceType = GattServiceType.CALL_SERVICE;
				this.connectFlag = connectFlag;
				this.pendingResponse = null;
				this.requestReady = false;
				this.device = device;
				this.protocolType = ProtocolType.valueOf(deviceInfo.getProtocolType());
				// Marks this connection as one that started from the device object; connectAddress
				// clears the mark.
				this.useDeviceObject = true;
				this.characteristicEnabled = false;
				super.connectDevice(device, filters, connectCallback, workType);
			} else {
				String message = "failed to send connect device request with BluetoothDevice=" + device;
				print(this.createMessageLogInfo(deviceInfo.getMacAddress(), message, BleActionEventType.Warning_Message, null, false));
			}
		} else {
			String message = "failed to send connect device request,status error=" + this.workType;
			print(this.createMessageLogInfo(deviceInfo.getMacAddress(), message, BleActionEventType.Warning_Message, null, false));
		}
	}

	/**
	 * disconnect the device with ble connection
	 */
	@Override
	public void disconnect() {
		// The tasks are cancelled while handler's looper is still running, then the thread is
		// quit. The connection is closed before the local state is reset.
		cancelRetryTask();
		cancelIdleTask();
		releaseHandlerThread();
		super.closeConnection();
		handleDisconnect(DisconnectStatus.REQUEST);
	}

	/**
	 * Get the unique identifier of the current device worker.
	 */
	@Override
	public String getDeviceId() {
		return this.macAddress;
	}

	@Override
	public void onPushEvent(PushEventListener event) {
		// A null event, or one with no packet profile, is dropped without a log or a failure
		// callback.
		if (event != null && event.getPacketProfile() != null) {
			print(this.createLogInfo("on push command notify with obj >>" + event.toString(), 3));
			// In any state other than CONNECTED_SUCCESS, the push is refused at once and the push
			// listener gets failure code 7.
			if (DeviceConnectState.CONNECTED_SUCCESS == connectState) {
				handlePushCommand(event);
			} else {
				getPushListener().onPushFailure(macAddress, event.getPacketProfile(), 7);
			}
		}
	}

	private void handlePushCommand(PushEventListener event) {
		synchronized (this) {
			PacketProfile profile = event.getPacketProfile();
			// The check uses pushProtocol, the current service type and the profile. A refusal
			// reports failure code 8, while a disabled characteristic below only logs. Profiles
			// other than ANCS and call messages pass the check but send nothing.
			if (BleUtils.hasPushPermission(pushProtocol, this.serviceType, profile)) {
				byte[] data = null;
				if (PacketProfile.PUSH_ANCS_MESSAGE == profile) {
					if (!characteristicEnabled) {
						print(createMessageLogInfo(macAddress, "no permission to send ancs message to device,characteristic no enable...", BleActionEventType.Warning_Message, null, true));
					} else {
						data = event.getPushData();
						// The true argument matches the characteristicEnabled check just made.
						sendAncsData(data, true, profile, ResponseType.RESPONSE_CALL_MESSAGE);
					}
				} else if (PacketProfile.PUSH_CALL_MESSAGE == profile) {
					if (!characteristicEnabled) {
						print(createMessageLogInfo(macAddress, "no permission to send call message to device,characteristic no enable...", BleActionEventType.Warning_Message, null, true));
					} else {
						PhoneStateMessage message = event.getPhoneStateMessage();
						// Only the caller number and phone state are passed on; sendCallMessage
						// decides the payload from them.
						sendCallMessage(message.getCallNumber(), message.getPhoneState());
					}
				}
			} else {
				print(createLogInfo("no permission to write push command to device with protocol =" + this.pushProtocol, 1));
				getPushListener().onPushFailure(macAddress, profile, 8);
			}
		}
	}

	// Safe to call before the handler exists or more than once; removing a runnable that is not
	// queued has no effect.
	final void cancelRetryTask() {
		if (handler != null) {
			handler.removeCallbacks(retryTask);
		}
	}

	final void cancelIdleTask() {
		if (handler != null) {
			handler.removeCallbacks(idleTask);
		}
	}

	@SuppressLint("NewApi")
	final void releaseHandlerThread() {
		// quitSafely lets messages already due finish and drops later ones. Setting the field to
		// null makes any later call do nothing.
		if (handlerThread != null) {
			BleLog.write(this, "clear up handler thread caching on message worker,now....", 3);
			ActionReporter.getInstance().report(macAddress, BleActionEventType.Warning_Message, true, "clear up handler thread caching on message worker,now....", null);
			handlerThread.quitSafely();
			handlerThread = null;
		}
	}

}
