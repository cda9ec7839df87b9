/*
 * Confirm button of the sign-out prompt: it logs out through appContext, asks AppManager to exit
 * with Settings as the activity, then starts UserLogin from that same activity.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import net.tortavia.app.AppManager;

/**
 * 退出帐号: 清除登录信息, 回到登录界面
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

	private final Settings owner;

	ExitConfirmListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.appContext.logout();
		AppManager.getAppManager().exitApp(owner);
		owner.startActivity(new Intent(owner, UserLogin.class));
	}
}
