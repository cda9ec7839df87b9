/*
 * Builds the request parameters for the circle list: the action name plus the current user id,
 * which is read through the runnable's Service at construction.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

@SuppressWarnings("serial")
class ServiceSterParams extends HashMap<String, Object>
{
	final ServiceRunnable runnable;
	ServiceSterParams(ServiceRunnable runnable)
	{
		super();
		this.runnable = runnable;
		
		put("action", "getsterlist");
		put("userid",this.runnable.service.appContext.getUserId());
	
	}
	
}
