/*
 * Hands each parsed ANCS message to the push manager's handler as a message tagged with code 7,
 * with the message itself in obj.
 */
package com.calrovia.ble.push;

import android.os.Message;

import com.calrovia.ble.message.MessageListener;
import com.calrovia.ble.message.ancs.AncsMessage;

class PushMessageHandler extends MessageListener {

	final PushManager pushManager;
	
	PushMessageHandler(PushManager m){
		this.pushManager=m;
	}
	
	@Override
	public void onMessageParsed(AncsMessage ancsMessage){
		Message msg = pushManager.messageHandler.obtainMessage();
		msg.obj = ancsMessage;
		msg.arg1 = 7;
		pushManager.messageHandler.sendMessage(msg);
	}
	
}
