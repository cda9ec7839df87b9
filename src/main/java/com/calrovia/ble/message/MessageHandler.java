/*
 * Processes queued notifications on the HandlerThread looper created in init, so caching and the
 * listener callback both run on that thread.
 */
package com.calrovia.ble.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.message.ancs.AncsMessage;
import com.calrovia.ble.message.ancs.AncsObject;
import com.calrovia.ble.message.ancs.AncsUtils;

class MessageHandler extends Handler
{

	final AncsMessageManager owner;

	public MessageHandler(AncsMessageManager key, Looper looper)
	{
		super(looper);
		owner = key;
	}

	@Override
	public void handleMessage(Message message)
	{
		switch (message.arg1)
		{
		case 0:
			AncsObject notification = (AncsObject) message.obj;
			// Only SMS titles go through the contact lookup, so a sender number that has a saved
			// contact is shown as the contact's name.
			if (notification.getAppId() == MessageType.SMS)
				notification.setTitle(owner.resolveString(notification.getTitle()));
			AncsMessage msg = new AncsMessage(notification, AncsUtils.encodePayload(notification));
			owner.cache.put(notification.getId(), msg);
			// Keep the cache bounded by dropping the entry 300 ids older
			if (owner.cache.size() > 300)
			{
				try
				{
					int key = notification.getId();
					// With 301 entries after storing id 305, this removes the entry for id 305
					// minus 300, which is 5.
					owner.cache.remove(Integer.valueOf(key - 300));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			owner.forwarder.onMessageParsed(msg);
			break;
		default:
			break;
		}
	}
}
