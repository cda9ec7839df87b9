/*
 * Click handler for the exit button that passes the clicked view on to Settings.exitApp.
 */
package net.tortavia.app.ui;

import android.view.View;

/**
 * 退出按钮: 询问是否退出帐号
 */
class ExitClickListener implements View.OnClickListener {

	private final Settings owner;

	ExitClickListener(Settings activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		owner.exitApp(v);
	}
}
