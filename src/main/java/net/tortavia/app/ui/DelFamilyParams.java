/*
 * Request parameters for deleting a family member: the delmember action, the logged-in user's id
 * and the target member id as text.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class DelFamilyParams extends HashMap<String, Object>{
	
	final DelFamilyThread thread;
	
	DelFamilyParams(DelFamilyThread thread){
		super();
		
		this.thread = thread;
		
		put("action", "delmember");
		put("userid", thread.task.activity.application.getUserId());
		put("fs_mem_id", thread.task.activity.the_byuser_id + "");
	}

}
