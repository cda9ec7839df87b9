/*
 * Worker thread that posts a step target for targetTime to LoadSportsThread.URL, with parameters
 * built from this thread's fields, and sends the response or the exception to SportsFragment's
 * handler.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 保存某天的运动目标 (步数); 回应以 what 1 交给 SportsFragment 的 Handler
 */
class SaveTargetThread extends Thread {

	final SportsFragment fragment;
	final int target;
	final String targetTime;

	SaveTargetThread(SportsFragment fragment, int target, String targetTime) {
		this.fragment = fragment;
		this.target = target;
		this.targetTime = targetTime;
	}

	@Override
	public void run() {
		// what stays 1 even when the call fails, so the handler tells success from failure by the
		// type of obj.
		Message msg = fragment.handler.obtainMessage(1);
		try {
			msg.obj = fragment.appContext.postJson("", LoadSportsThread.URL, new SetSportTargetParams(this));
		} catch (Exception e) {
			msg.obj = e;
		}
		fragment.handler.sendMessage(msg);
	}
}
