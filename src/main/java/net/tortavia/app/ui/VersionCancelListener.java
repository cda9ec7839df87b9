/*
 * Dialog button listener that only dismisses the update dialog and leaves the installed version as
 * it is.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 暂不更新
 */
class VersionCancelListener implements DialogInterface.OnClickListener {

	private final Settings owner;

	VersionCancelListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
