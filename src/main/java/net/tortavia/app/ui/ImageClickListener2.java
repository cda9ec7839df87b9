package net.tortavia.app.ui;

import android.view.View;

/**
 * 点图片关闭大图浏览
 */
class ImageClickListener2 implements View.OnClickListener {

	private final ImageShower owner;

	ImageClickListener2(ImageShower activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		owner.finish();
	}
}
