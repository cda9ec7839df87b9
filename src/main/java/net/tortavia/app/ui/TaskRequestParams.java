/*
 * Builds a task request map from the thread's action, the current user's id and the activity's
 * taskId.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class TaskRequestParams extends HashMap<String, Object>{
	final TaskRequestThread owner;

	TaskRequestParams(TaskRequestThread taskrequestthread){
		super();
		owner = taskrequestthread;
		put("action", owner.action);
		put("userid", owner.activity.appContext.getUserId());
		put("taskId", owner.activity.taskId);
	}
}
