/*
 * Builds the request parameters for the app image query: a map preloaded with the action name and
 * one more entry, which also keeps its ServiceRunnable.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

@SuppressWarnings("serial")
class ServiceAdParams extends HashMap<String, Object>
{
	//获取应用图片的请求参数
	final ServiceRunnable runnable;
	ServiceAdParams(ServiceRunnable runnable)
	{
		super();
		this.runnable = runnable;
		
		put("action", "getAPPImg");
		put("", "all");
	
	}
	
}
