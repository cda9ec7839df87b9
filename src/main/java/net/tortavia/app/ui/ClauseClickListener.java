/*
 * Click handler that closes the Clause activity; which view was clicked and the stored num do not
 * change what it does.
 */
package net.tortavia.app.ui;

import android.view.View;

/**
 * 点标题返回
 */
class ClauseClickListener implements View.OnClickListener {

	private final Clause owner;
	private final int num;

	ClauseClickListener(Clause activity, int num) {
		this.owner = activity;
		this.num = num;
	}

	@Override
	public void onClick(View v) {
		owner.finish();
	}
}
