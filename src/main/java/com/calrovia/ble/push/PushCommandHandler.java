/*
 * Relays push results, device config replies and outgoing data from the BLE layer to the push
 * manager's message handler. Each goes as a Message whose arg1 code names the event and whose
 * Bundle carries the device mac and command. ANCS replies are handled inline instead: the manager
 * is told of the response, and failures are resent from the message cache. A per-device,
 * per-message count in the manager's shared retryCounts map limits those resends. Every callback
 * locks this object, so callbacks from different threads run one at a time.
 */
package com.calrovia.ble.push;

import android.os.Bundle;
import android.os.Message;

import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.message.AncsMessageManager;
import com.calrovia.ble.message.ancs.AncsMessage;
import com.calrovia.ble.message.ancs.AncsParseResult;

import java.util.UUID;

class PushCommandHandler implements PushCallback {

	final PushManager pushManager;
	
	PushCommandHandler(PushManager m){
		this.pushManager=m;
	}
	@Override
	public void onPushSuccess(String mac,
			PacketProfile profile) {

		synchronized (this) {
			// The command value is sent as lowercase hex text, e.g. a value of 115 becomes "73".
			String version = Integer.toHexString(profile.getCommndValue());
			Message msg = pushManager.messageHandler.obtainMessage();
			msg.arg1 = 3;
			Bundle data = new Bundle();
			data.putString("mac", mac);
			data.putString("pushCmd", version);
			msg.setData(data);
			pushManager.messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void onPushFailure(String mac,
			PacketProfile profile, int dataLen) {

		synchronized (this) {
			String version = Integer.toHexString(profile.getCommndValue());
			Message msg = pushManager.messageHandler.obtainMessage();
			msg.arg1 = 4;
			Bundle data = new Bundle();
			data.putString("mac", mac);
			data.putString("pushCmd", version);
			// The third callback argument travels under the key errorCode.
			data.putInt("errorCode", dataLen);
			msg.setData(data);
			pushManager.messageHandler.sendMessage(msg);
		}

	}

	@Override
	public void onAncsResponse(String mac,
			AncsParseResult ancsResponseData) {
		synchronized (this) {
			pushManager.handleAncsResponse(ancsResponseData.getMessageId(), mac);
			System.err.println("ancsResponseData.isSuccess():"
					+ ancsResponseData.isSuccess());
			if (!ancsResponseData.isSuccess()) {
				// resend the failed message up to 3 times per device and message
				String key = mac + "#" + ancsResponseData.getMessageId();
				// A missing key counts as zero attempts. Failures store 1, 2 and then 3, resending
				// each time; a fourth failure finds 3 and drops the key instead of resending.
				int retryCount = pushManager.retryCounts.get(key) == null ? 0
						: pushManager.retryCounts.get(key);
				if (retryCount < 3) {
					AncsMessage message = AncsMessageManager.getInstance()
							.getCachedMessage(ancsResponseData.getMessageId());
					pushManager.sendAncsMessage(mac, message);
					pushManager.retryCounts.put(key, ++retryCount);
				} else {
					pushManager.retryCounts.remove(key);
				}
			}
		}
	}

	@Override
	public void onDeviceConfigInfo(String mac,
			Object config, DeviceConfigInfoType type) {
		synchronized(this){
			String version = Integer.toHexString(PacketProfile.QUERY_DEVICE_CONFIG_INFO.getCommndValue());
			Message msg = pushManager.messageHandler.obtainMessage();
			msg.arg1=5;
			Bundle data = new Bundle();
			data.putString("mac", mac);
			data.putString("pushCmd", version);
			msg.setData(data);
			// The config object rides in obj because its type varies; the type argument is not
			// forwarded.
			msg.obj=config;
			pushManager.messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void onSendData(String mac, byte[] bytes,
			UUID serviceUUID, UUID characteristicUUID, String version) {
		synchronized(this){
			Message msg = pushManager.messageHandler.obtainMessage();
			msg.arg1=2;
			Bundle data = new Bundle();
			data.putString("mac", mac);
			data.putByteArray("data", bytes);
			data.putString("cmdVersion", version);
			msg.setData(data);
			pushManager.messageHandler.sendMessage(msg);
		}
	}

}
