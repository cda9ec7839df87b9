/*
 * Unbind request map with the deldeveice action, the current user id and the device id captured by
 * UnbindClickListener.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class UnbindParams extends HashMap<String, Object>
{
	final UnbindTask task;

	UnbindParams(UnbindTask task)
	{
		this.task = task;
		put("action", "deldeveice");
		put("userid", task.request.activity.appContext.getUserId());
		put("", task.request.deviceId);
	}
}
