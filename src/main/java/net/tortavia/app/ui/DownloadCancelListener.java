/*
 * Negative button of the update prompt in Settings: dismissing the dialog is its only effect.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;

/**
 * 不检查更新
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {

	private final Settings owner;

	DownloadCancelListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
