/*
 * Holds push settings and pushes live phone events to connected devices. Settings come in two
 * layers, a value for all devices and a per-MAC map; the getters take the per-MAC value when
 * present and fall back to the shared one, and PacketQueueFactory reads them when it builds a
 * job's steps. initialize starts a handler thread whose messages go to handlePushMessage. A push
 * reaches a worker only while that worker is connected, with the shared PushCommandHandler
 * installed as its push listener.
 */
package com.calrovia.ble.push;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PhoneStateMessage;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PhoneState;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.connection2.DeviceManager;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.log.BaseLogger;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.message.AncsMessageManager;
import com.calrovia.ble.message.ancs.AncsMessage;
import com.calrovia.ble.protocol.DeviceWorkType;
import com.calrovia.ble.push.event.PushEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings pushed to devices (user info, alarm clock, vibration), per device or for all, and
 * the live pushes to connected bands: calls, ANCS messages and their acknowledgements.
 */
public class PushManager extends BaseLogger {
	private static PushManager instance;
	private Context context;
	Handler messageHandler;
	final Map<String, Integer> retryCounts = new ConcurrentHashMap<String, Integer>();
	private final PushCallback pushCallback = new PushCommandHandler(this);
	/**
	 * MACs that receive call and ANCS broadcasts; addDevice and prepareDevice add them, and a
	 * disconnect removes them.
	 */
	private final Set<String> devices = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Per-MAC switches keyed by MessageType, where ALL is the device-wide default that
	 * isMessageEnabled consults.
	 */
	private final Map<String, Map<MessageType, Boolean>> messageSettings = new ConcurrentHashMap<String, Map<MessageType, Boolean>>();
	private final Map<String, PedometerUserInfo> pedometerUserInfos = new ConcurrentHashMap<String, PedometerUserInfo>();
	private final Map<String, WeightUserInfo> weightUserInfos = new ConcurrentHashMap<String, WeightUserInfo>();
	private final Map<String, VibrationVoice> vibrationVoices = new ConcurrentHashMap<String, VibrationVoice>();
	private final Map<String, PedometerAlarmClock> alarmClocks = new ConcurrentHashMap<String, PedometerAlarmClock>();
	private PedometerUserInfo pedometerUserInfo;
	private WeightUserInfo weightUserInfo;
	private PedometerAlarmClock alarmClock;
	private PhoneStateListener phoneListener;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context ctx) {
		// Only the first call sets things up; later calls return at once and keep the first
		// context.
		if (messageHandler != null) {
			return;
		}
		context = ctx;
		HandlerThread thread = new HandlerThread("PushManager");
		thread.start();
		messageHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handlePushMessage(msg);
			}
		};
		// The ANCS manager and the call-state listener are both given objects built on this
		// instance, and both are set up after messageHandler exists.
		AncsMessageManager.getInstance().init(ctx, new PushMessageHandler(this));
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			phoneListener = new PhoneStateMonitor(this);
			try {
				tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (SecurityException e) {
				// Without the phone-state permission, the listener reference is cleared and the
				// rest of the setup stays in place.
				phoneListener = null;
			}
		}
	}

	/** The listener the workers report their push results to. */
	public PushCallback getPushCallback() {
		return pushCallback;
	}

	// ---- settings ----

	public void setPedometerUserInfo(PedometerUserInfo userInfo) {
		pedometerUserInfo = userInfo;
	}

	public void setWeightUserInfo(WeightUserInfo userInfo) {
		weightUserInfo = userInfo;
	}

	public void setPedometerAlarmClock(PedometerAlarmClock clock) {
		alarmClock = clock;
	}

	public void setVibrationVoice(String macAddress, VibrationVoice voice) {
		if (macAddress != null && voice != null) {
			vibrationVoices.put(macAddress, voice);
		}
	}

	/**
	 * The per-MAC value wins; a null mac or a missing entry gives the fallback, which may itself
	 * be null.
	 */
	private static <T> T lookup(Map<String, T> map, String mac, T fallback) {
		T value = mac == null ? null : map.get(mac);
		return value != null ? value : fallback;
	}

	public PedometerUserInfo getPedometerUserInfo(String macAddress) {
		return lookup(pedometerUserInfos, macAddress, pedometerUserInfo);
	}

	public PedometerUserInfo getPedometerUserInfo(LsDeviceInfo deviceInfo, DeviceWorkType workType) {
		// A null deviceInfo goes straight to the value for all devices, and workType does not
		// change the result.
		return deviceInfo == null ? pedometerUserInfo : getPedometerUserInfo(deviceInfo.getMacAddress());
	}

	public WeightUserInfo getWeightUserInfo(String macAddress) {
		return lookup(weightUserInfos, macAddress, weightUserInfo);
	}

	public WeightUserInfo getWeightUserInfo(LsDeviceInfo deviceInfo, DeviceWorkType workType) {
		return deviceInfo == null ? weightUserInfo : getWeightUserInfo(deviceInfo.getMacAddress());
	}

	public VibrationVoice getVibrationVoice(String macAddress) {
		return lookup(vibrationVoices, macAddress, null);
	}

	public VibrationVoice getVibrationVoice(LsDeviceInfo deviceInfo, DeviceWorkType workType) {
		// Vibration has no value for all devices, so the result is null without a deviceInfo or a
		// stored entry.
		return deviceInfo == null ? null : getVibrationVoice(deviceInfo.getMacAddress());
	}

	public PedometerAlarmClock getPedometerAlarmClock(LsDeviceInfo deviceInfo, DeviceWorkType workType) {
		// A null deviceInfo gives a null key, so the result is the alarm set for all devices.
		return lookup(alarmClocks, deviceInfo == null ? null : deviceInfo.getMacAddress(), alarmClock);
	}

	/** The user info as the fields the sync queue writes. */
	public Map<String, Object> getUserInfoMap(PedometerUserInfo userInfo) {
		// Each call builds a fresh map, which stays empty when userInfo is null.
		Map<String, Object> map = new HashMap<String, Object>();
		if (userInfo != null) {
			map.put("weight", userInfo.getWeight());
			map.put("height", userInfo.getHeight());
			map.put("age", userInfo.getAge());
			map.put("gender", userInfo.getUserGender());
			map.put("weekStart", userInfo.getWeekStart());
			map.put("weekTargetSteps", userInfo.getWeekTargetSteps());
			map.put("hourSystem", userInfo.getHourSystem());
			map.put("lengthUnit", userInfo.getLengthUnit());
		}
		return map;
	}

	/** A setting reached the device: it is not written again on later syncs; the alarm set for all devices stays for the others. */
	public void onUserInfoWriteSuccess(ProductUserInfoType type, String macAddress, String deviceId) {
		// Example: the alarm type with a MAC removes only that device's entry and returns; the
		// alarm type with a null MAC clears the shared alarm; every other type changes nothing.
		if (ProductUserInfoType.PEDOMETER_ALARM_CLOCK == type && macAddress != null) {
			alarmClocks.remove(macAddress);
			return;
		}
		notifyUserInfoWritten(type);
	}

	public void notifyUserInfoWritten(ProductUserInfoType type) {
		if (ProductUserInfoType.PEDOMETER_ALARM_CLOCK == type) {
			alarmClock = null;
		}
	}

	public void updateMessageSetting(String macAddress, boolean isOpen, MessageType messageType) {
		// The map for a MAC is created on first use, and a later call for the same type overwrites
		// its switch.
		Map<MessageType, Boolean> settings = messageSettings.get(macAddress);
		if (settings == null) {
			settings = new ConcurrentHashMap<MessageType, Boolean>();
			messageSettings.put(macAddress, settings);
		}
		settings.put(messageType, isOpen);
	}

	boolean isMessageEnabled(String macAddress, MessageType type) {
		Map<MessageType, Boolean> settings = messageSettings.get(macAddress);
		// A MAC with no stored settings has every type enabled.
		if (settings == null) {
			return true;
		}
		Boolean all = settings.get(MessageType.ALL);
		Boolean one = settings.get(type);
		// A type's own switch wins over ALL, and with neither set the type is on. Example: with
		// ALL false and SMS true, SMS is enabled and WECHAT is not.
		return one != null ? one : all == null || all;
	}

	// ---- devices ----

	public void addDevice(String macAddress) {
		if (macAddress != null) {
			devices.add(macAddress);
		}
	}

	public void prepareDevice(String macAddress) {
		addDevice(macAddress);
	}

	public void releaseDevice(String macAddress) {
		if (macAddress != null) {
			devices.remove(macAddress);
		}
	}

	public void onConnectStateChanged(BluetoothDevice device, DeviceConnectState state) {
		// Only a DISCONNECTED state removes the device; other states leave the set unchanged.
		if (device != null && DeviceConnectState.DISCONNECTED == state) {
			releaseDevice(device.getAddress());
		}
	}

	// ---- live pushes ----

	private boolean push(String macAddress, PushEventListener event) {
		// The worker is looked up by MAC in DeviceManager. Any state other than CONNECTED_SUCCESS
		// returns false and nothing is sent.
		BaseBleWorker worker = DeviceManager.getInstance().getProtocolHandler(macAddress);
		if (worker == null || DeviceConnectState.CONNECTED_SUCCESS != worker.getConnectState()) {
			return false;
		}
		// The listener is set before the event is handed over, so the results of this push reach
		// pushCallback.
		worker.setPushListener(pushCallback);
		worker.onPushEvent(event);
		return true;
	}

	public boolean sendAncsMessage(String macAddress, AncsMessage message) {
		// A null message, or a message type switched off for this device, is refused before any
		// worker lookup.
		if (message == null || !isMessageEnabled(macAddress, message.getPayload().getAppId())) {
			return false;
		}
		PushEventListener event = new PushEventListener();
		event.setPacketProfile(PacketProfile.PUSH_ANCS_MESSAGE);
		event.setPushData(message.getData());
		return push(macAddress, event);
	}

	void handleAncsResponse(int messageId, String macAddress) {
		print(createMessageLogInfo(macAddress, "ancs response of message " + messageId, BleActionEventType.Message_Remind, null, true));
	}

	void onPushCommandResult(String macAddress, String command, int code, boolean success) {
		print(createMessageLogInfo(macAddress, "push command " + command + " result=" + success + ",code=" + code, BleActionEventType.Write_Push_Msg, null, success));
	}

	private void handlePushMessage(Message msg) {
		Bundle data = msg.getData();
		String mac = data == null ? null : data.getString("mac");
		// arg1 selects the action: 3 and 4 report a push command's success or its failure with the
		// bundle's errorCode, 6 sends a call state to every known device, 7 sends an ANCS message
		// to each one, and any other value is logged at level 3.
		switch (msg.arg1) {
		case 3:
			onPushCommandResult(mac, data.getString("pushCmd"), 0, true);
			break;
		case 4:
			onPushCommandResult(mac, data.getString("pushCmd"), data.getInt("errorCode"), false);
			break;
		case 6:
			PhoneStateMessage phoneMessage = new PhoneStateMessage();
			phoneMessage.setCallNumber((String) msg.obj);
			// arg2 holds the telephony call state: ringing and off-hook map across, and any other
			// value becomes IDLE. The number comes from obj.
			phoneMessage.setPhoneState(msg.arg2 == TelephonyManager.CALL_STATE_RINGING ? PhoneState.RINGING
					: msg.arg2 == TelephonyManager.CALL_STATE_OFFHOOK ? PhoneState.OFFHOOK : PhoneState.IDLE);
			// One event is built per device, and all of them share the same PhoneStateMessage.
			// Results of push are not checked, so a device that is not connected is passed over.
			for (String device : devices) {
				PushEventListener event = new PushEventListener();
				event.setPacketProfile(PacketProfile.PUSH_CALL_MESSAGE);
				event.setPhoneStateMessage(phoneMessage);
				push(device, event);
			}
			break;
		case 7:
			for (String device : devices) {
				// Each device goes through sendAncsMessage, so its own message switches still
				// apply.
				sendAncsMessage(device, (AncsMessage) msg.obj);
			}
			break;
		default:
			print(createLogInfo("push message " + msg.arg1 + " from " + mac, 3));
			break;
		}
	}
}
