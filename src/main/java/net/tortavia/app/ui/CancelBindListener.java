/*
 * When the progress dialog is cancelled, this listener calls cancel(true) on the pending bind
 * task.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 取消进度框时取消绑定任务
 */
class CancelBindListener implements DialogInterface.OnCancelListener {

	private final BindingAccount.BindMobileTask task;

	CancelBindListener(BindingAccount.BindMobileTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
