/*
 * Dialog button handler that only dismisses the dialog, so no update check is started.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 不检查更新
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {

	private final Settings owner;

	UpdateCancelListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
