/*
 * Request parameters for one month of glucose history: an action name, the selected family
 * member's key_userid, and the month held by HistoryActivityLoader.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class ActivityMonthParams extends HashMap<String, Object>{
	final HistoryActivityLoader loader;
	ActivityMonthParams(final HistoryActivityLoader loader){
		super();
		this.loader=loader;
		put("action", "xuetanglist");			
		put("userid", IndexActivity.familyMember.get("key_userid"));
		put("month", loader.month);
		
	}
}
