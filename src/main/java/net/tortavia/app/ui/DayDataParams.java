/*
 * Builds the day-data request map: a fixed action, the current user's id and the selected family
 * member's id.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class DayDataParams extends HashMap<String, Object>{
	final DayDataThread owner;

	DayDataParams(DayDataThread dayDataThread){
		super();
		owner = dayDataThread;
		put("action", "getbpdaydata");
		put("userid", owner.activity.appContext.getUserId());
		put("foruserid", IndexActivity.familyMember.get("key_userid"));
	}
}
