/*
 * Negative button of the sign-out prompt in Settings; it only dismisses the dialog, leaving the
 * login untouched.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 不退出帐号
 */
class ExitCancelListener implements DialogInterface.OnClickListener {

	private final Settings owner;

	ExitCancelListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
