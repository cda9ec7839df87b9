/*
 * Sends the checkup appointment request on its own thread; AddYuyueParams receives this thread and
 * reads sex and invoiceFlag from it. The response string goes to the activity's handler with what
 * 0, the default of a new Message, or the exception goes with what -1.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 提交体检预约 (addYuyue): 参数见 AddYuyueParams; 回应的文字交给界面的 handler (出错时 what 为 -1)
 */
class AddYuyueThread extends Thread {
	final Tijianyuyuexinxi activity;
	final int sex;
	final int invoiceFlag;

	AddYuyueThread(Tijianyuyuexinxi activity, int sex, int invoiceFlag) {
		this.activity = activity;
		this.sex = sex;
		this.invoiceFlag = invoiceFlag;
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			msg.obj = activity.appContext.loadRequestString(new AddYuyueParams(this));
		} catch (Exception e) {
			msg.what = -1;
			msg.obj = e;
		}
		activity.handler.sendMessage(msg);
	}
}
