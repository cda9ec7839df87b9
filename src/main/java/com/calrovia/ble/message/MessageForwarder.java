/*
 * Bridges notification sources to the manager: onMessageReceived queues each notification on the
 * manager's handler with arg1 set to 0, and onMessageParsed relays finished messages to the app
 * listener. Either call does nothing while its target is still null.
 */
package com.calrovia.ble.message;

import android.os.Message;

import com.calrovia.ble.message.ancs.AncsMessage;
import com.calrovia.ble.message.ancs.AncsObject;

class MessageForwarder extends MessageListener
{

	final AncsMessageManager owner;

	MessageForwarder(AncsMessageManager manager)
	{
		owner = manager;
	}

	@Override
	public void onMessageParsed(AncsMessage message)
	{
		if (owner.listener != null)
		{
			owner.listener.onMessageParsed(message);
		}
	}

	@Override
	public void onMessageReceived(AncsObject notification)
	{
		if (owner.handler != null)
		{
			Message m = new Message();
			m.arg1 = 0;
			m.obj = notification;
			owner.handler.sendMessage(m);
		}
	}
}
