/*
 * Builds the request parameters for the appointment list: the getYuyueList action plus the current
 * user id, read through the loader's activity context.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class AppointmentParams extends HashMap<String,Object> {

	final AppointmentLoader loader;

	AppointmentParams(AppointmentLoader loader) {
		super();
		this.loader=loader;
		put("action", "getYuyueList");
		put("userid", loader.activity.appContext.getUserId());
	}

}
