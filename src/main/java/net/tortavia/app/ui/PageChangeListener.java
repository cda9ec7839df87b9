package net.tortavia.app.ui;

import android.support.v4.view.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final AddMyFamilySettng owner;

	public PageChangeListener(final AddMyFamilySettng activity) {
		owner = activity;
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(final int position) {
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}
}
