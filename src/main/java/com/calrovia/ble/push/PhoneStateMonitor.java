/*
 * Turns each call state change into a logged, timestamped action report. It then forwards the
 * number and state to the push manager's handler as a message tagged with code 6.
 */
package com.calrovia.ble.push;

import android.os.Message;
import android.telephony.PhoneStateListener;

import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.ReportUtils;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.Date;

class PhoneStateMonitor extends PhoneStateListener {

	final PushManager pushManager;
	
	PhoneStateMonitor(PushManager m){
		this.pushManager=m;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		String info="phone state change="+state+"; call number="+incomingNumber+" >> time="+ReportUtils.defaultDateFormat.format(new Date(System.currentTimeMillis()));
		BleLog.printLog(this, info, 3);
		ActionReporter.getInstance().reportAction(null, BleActionEventType.Broadcast_Message, true, info, null);
		// The handler finds the state in arg2 and the number in obj, while arg1 selects the
		// message kind; obtainMessage draws from Android's pooled Message objects.
		Message msg = pushManager.messageHandler.obtainMessage();
		msg.obj = incomingNumber;
		msg.arg2 =state;
		msg.arg1 = 6;
		pushManager.messageHandler.sendMessage(msg);
	}

}
