/*
 * Watches incoming device packets for verified replies whose serial number is 8000. When such a
 * reply answers the call-reminder push command, it records whether that message type is now
 * enabled for the device. Every such reply, whatever its command, is then passed to the push
 * manager as a successful command result.
 */
package com.calrovia.ble.push;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.gatt.packet.PacketDataListener;
import com.calrovia.ble.protocol.DeviceDataPackage;

class SettingResultHandler extends PacketDataListener {

	final PushManager pushManager;
	
	SettingResultHandler(PushManager m){
		this.pushManager=m;
	}
	
	@Override
	public void onPackageReceived(String mac, DeviceDataPackage dPackage) {
		synchronized (this) {

			if (dPackage != null
					&& dPackage.isVerified()
					&& "8000"
							.equalsIgnoreCase(dPackage.getPacketSerialNumber())) {
				String commandValue = dPackage.getPacketCommand();
				try {

					if (Integer
							.toHexString(
									PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER
											.getCommndValue())
							.equalsIgnoreCase(commandValue)) {
						String data = dPackage.getData();
						MessageType messageType = PedometerCommands
								.parseMessageType(data);
						boolean isOpen = PedometerCommands.isSuccessResponse(data);
						// A reply whose message type cannot be parsed leaves the settings
						// unchanged.
						if (messageType != null) {
							PushManager.getInstance().updateMessageSetting(mac, isOpen, messageType);
						}
					}
				} catch (Exception e) {
					// A parse exception is logged as a warning but does not stop the command
					// result below from being reported.
					String info="failed to parse message setting results,has exception...>> "+dPackage.getData();
					pushManager.print(pushManager.createMessageLogInfo(mac, info, BleActionEventType.Warning_Message, null, false));
					e.printStackTrace();
				}
				pushManager.onPushCommandResult(mac, commandValue,
						0, true);
			}
		}
	}

}
