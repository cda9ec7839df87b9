/*
 * Logs each outgoing call number and reports it as a broadcast action. Unlike the sibling
 * listeners, it posts nothing to the push manager's handler.
 */
package com.calrovia.ble.push;

import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.phone.OutgoingCallListener;

class OutgoingCallMonitor implements OutgoingCallListener{

	final PushManager pushManager;
	
	OutgoingCallMonitor(PushManager m){
		this.pushManager=m;
	}
	@Override
	public void onOutgoingCall(String outGoingCallNumber) {
		String info="phone outgoing call; number="+outGoingCallNumber;
		BleLog.printLog(this, info, 3);
		// The same text goes to the local log at level 3 and to the action report.
		ActionReporter.getInstance().reportAction(null, BleActionEventType.Broadcast_Message, true, info, null);
	}


}
