/*
 * Positive button of the update prompt in Settings: once the user confirms, it runs the activity's
 * checkVersion.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 非 WIFI 网络下确认检查更新
 */
class DownloadConfirmListener implements DialogInterface.OnClickListener {

	private final Settings owner;

	DownloadConfirmListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.checkVersion();
	}
}
