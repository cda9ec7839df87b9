package net.tortavia.app.ui;

import java.util.HashMap;

/**
 * 保存录入 (或血压计量得) 的一条血压; 回应以 what 10 交给 dataHandler
 */
class SubmitBpTask extends BpDayTask {

	SubmitBpTask(HealthXueyaActivity activity) {
		super(activity, activity.dataHandler, 10);
	}

	@Override
	HashMap<String, Object> params() {
		return new AddBpParams(this);
	}
}
