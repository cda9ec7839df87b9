/*
 * Click listener that finishes ImageShower, whichever view it is set on.
 */
package net.tortavia.app.ui;

import android.view.View;

/**
 * 点图片关闭大图浏览
 */
class ImageShowerCloseListener implements View.OnClickListener {

	private final ImageShower owner;

	ImageShowerCloseListener(ImageShower activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		owner.finish();
	}
}
