/*
 * Caches ANCS notification payloads by message id and serves them back when the device asks for
 * content. init starts a background HandlerThread, toggles the notification listener component off
 * and on, and points the phone-state monitor and notification service at the shared forwarder. The
 * forwarder passes each notification to MessageHandler, which fills the cache and reports back
 * through the app listener. decodeMessage and getCachedMessage only find ids the handler has
 * already stored.
 */
package com.calrovia.ble.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.calrovia.ble.message.ancs.AncsGetContentData;
import com.calrovia.ble.message.ancs.AncsMessage;
import com.calrovia.ble.message.ancs.AncsParseResult;
import com.calrovia.ble.message.ancs.AncsUtils;
import com.calrovia.ble.phone.PhoneStateMonitor;
import com.calrovia.ble.command.BleUtils;

import java.util.HashMap;
import java.util.Map;

public class AncsMessageManager
{

	MessageListener listener;
	Handler handler;
	private Context context;
	private final int minValue = 0;
	private final int maxCacheSize = 300;
	private static AncsMessageManager instance;
	Map<Integer, AncsMessage> cache = new HashMap<Integer, AncsMessage>();
	MessageListener forwarder = new MessageForwarder(this);

	public AncsMessageManager()
	{
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static AncsMessageManager getInstance()
	{
		if (null == instance)
		{
			instance = new AncsMessageManager();
		}
		return instance;
	}
	// Replaces a phone number with the matching contact name, if any
	String resolveString(String contact)
	{
		String name = BleUtils.getContactName(context, contact);
		if (name == null || name.length() == 0)
		{
			return contact;
		}else{
			return name;
		}
	}
	/**
	 * Disables and then re-enables NotificationService; the flag 0x1 is
	 * PackageManager.DONT_KILL_APP, so the app process keeps running through the toggle.
	 */
	private void resetNotificationService(Context context){
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context,NotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0x1);
		pm.setComponentEnabledSetting(new ComponentName(context,NotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0x1);
	}

	public AncsMessage getCachedMessage(int id)
	{
		return cache.get(id);
	}

	public byte[][] decodeMessage(byte[] value)
	{
		byte[][] result = null;
		AncsGetContentData obj = new AncsGetContentData(value);
		// Yields null when the requested id is not cached, for example after clear or before the
		// handler has stored that notification.
		AncsMessage msg = cache.get(obj.getMessageId());
		if (null != msg)
		{
			result = obj.encode(msg.getPayload());
		}
		return result;

	}

	public AncsParseResult parseMessage(byte[] value)
	{
		return new AncsParseResult(AncsUtils.readMessageId(value), AncsUtils.isValidPacket(value));
	}

	public void init(Context pContext, MessageListener pListener)
	{
		this.context = pContext;
		HandlerThread thread = new HandlerThread("Ancs Hanlder");
		thread.start();
		// Until this runs, the forwarder drops incoming notifications because handler is still
		// null.
		handler = new MessageHandler(this, thread.getLooper());
		resetNotificationService(pContext);
		this.listener = pListener;
		PhoneStateMonitor.init(this.context);
		PhoneStateMonitor.setListener(forwarder);
		NotificationService.setPhoneListener(forwarder);
	}



	public void clear()
	{
		cache.clear();
	}
}
