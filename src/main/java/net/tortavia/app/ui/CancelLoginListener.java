/*
 * When the progress dialog is cancelled, this listener calls cancel(true) on the pending login
 * task.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 取消进度框时取消登录任务
 */
class CancelLoginListener implements DialogInterface.OnCancelListener {

	private final BindingAccount.LoginTask task;

	CancelLoginListener(BindingAccount.LoginTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
