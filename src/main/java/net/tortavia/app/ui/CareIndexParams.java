/*
 * Holds fixed request parameters for the care article index: the getcareindex action, the user id
 * taken from the Guanai app, and the careoldman class name.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class CareIndexParams extends HashMap<String, Object> {

	final CareIndexTask outerTask;

	CareIndexParams(CareIndexTask task) {
		super();
		this.outerTask = task;
		put("action", "getcareindex");
		put("userid", this.outerTask.guanai.app.getUserId());
		put("classename", "careoldman");
	}
}
