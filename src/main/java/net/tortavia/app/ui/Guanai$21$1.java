package net.tortavia.app.ui;

import java.util.HashMap;

class Guanai$21$1 extends HashMap<String, Object> {

	final CareIndexTask outerTask;

	Guanai$21$1(CareIndexTask task) {
		super();
		this.outerTask = task;
		put("action", "getcareindex");
		put("userid", this.outerTask.guanai.app.getUserId());
		put("classename", "careoldman");
	}
}
