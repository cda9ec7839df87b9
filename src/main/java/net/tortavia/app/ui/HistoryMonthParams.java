package net.tortavia.app.ui;

import java.util.HashMap;

class HistoryMonthParams extends HashMap<String, Object>{
	final HistoryLoader loader;
	HistoryMonthParams(final HistoryLoader loader){
		super();
		this.loader=loader;
		put("action", "xuetanglist");			
		put("userid", IndexActivity.familyMember.get("key_userid"));
		put("month", loader.month);
		
	}
}
