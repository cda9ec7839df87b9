/*
 * Device-list request map with the getUserDeveiceList action and the logged-in user's id from the
 * activity's AppContext.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class LoadDevicesParams extends HashMap<String, Object>
{
	final LoadDevicesTask task;

	LoadDevicesParams(LoadDevicesTask task)
	{
		this.task = task;
		put("action", "getUserDeveiceList");
		put("userid", task.activity.appContext.getUserId());
	}
}
