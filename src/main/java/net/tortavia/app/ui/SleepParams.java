/*
 * Builds the request parameters for the sleep record load: a map preset with action and userid
 * entries, which also keeps the LoadSleepRunnable that creates it.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

@SuppressWarnings("serial")
class SleepParams extends HashMap<String, Object> 
{
	final LoadSleepRunnable runnable;
	SleepParams(LoadSleepRunnable runnable)
	{
		super();
		this.runnable = runnable;
		put("action", "");
		put("userid", "");
	}
}
