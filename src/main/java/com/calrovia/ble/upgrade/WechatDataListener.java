/*
 * Forwards text packets received during a pedometer upgrade to the handler's login handling.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.gatt.packet.PacketDataListener;

class WechatDataListener extends PacketDataListener{
	final PedometerUpgradeHandler handler;

	WechatDataListener(PedometerUpgradeHandler handler){
		this.handler = handler;
	}
	@Override
	public void onWechatData(String macAddress, String value) {
		// Empty or null packets are logged and never passed to handleLoginPacket.
		if(value==null||value.length()==0){
			BleLog.log(this,"Error,failed to receive wechat protocol measure data...."+value,1);
			return;
		}
		this.handler.handleLoginPacket(value);
		
	}
}
