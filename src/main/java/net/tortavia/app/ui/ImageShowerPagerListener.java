/*
 * Sets the ImageShower title to the one-based number of the selected page, so index 0 shows 1.
 */
package net.tortavia.app.ui;

import net.velsaro.app.adapter.BasePagerAdapter;

/**
 * 翻页时标题显示当前是第几张
 */
class ImageShowerPagerListener implements BasePagerAdapter.OnPageSelectedListener {

	private final ImageShower owner;

	ImageShowerPagerListener(ImageShower activity) {
		this.owner = activity;
	}

	@Override
	public void onPageSelected(int index) {
		owner.setTitle((index + 1) + "");
	}
}
