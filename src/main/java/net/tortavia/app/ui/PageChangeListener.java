/*
 * Page change listener set on the member pager. All three callbacks have empty bodies, so
 * scrolling or selecting a page leaves the activity's state unchanged; member selection comes
 * through onItemSelected.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.support.v4.view.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final Activity owner;

	public PageChangeListener(final Activity activity) {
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
