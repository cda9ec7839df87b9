/*
 * Dialog button listener for the update prompt. It starts UpdateAppService with the update's
 * download URL and version name, then dismisses the dialog.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import net.tortavia.app.service.UpdateAppService;
import net.velsaro.app.bean.Update;

/**
 * 下载新版本: 交给 UpdateAppService
 */
class VersionConfirmListener implements DialogInterface.OnClickListener {

	private final Settings owner;
	private final Update update;

	VersionConfirmListener(Settings activity, Update update) {
		this.owner = activity;
		this.update = update;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(owner, UpdateAppService.class);
		intent.putExtra("url", update.getDownloadUrl());
		// The version name travels under the extra key "titleId", so the service must read it
		// under that key.
		intent.putExtra("titleId", update.getVersionName());
		owner.startService(intent);
		dialog.dismiss();
	}
}
