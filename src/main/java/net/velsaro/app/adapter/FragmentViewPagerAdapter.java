/*
 * Serves a caller-supplied list of fragments to a ViewPager, with one page for each list entry.
 */
package net.velsaro.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	@Override
	public int getItemPosition(Object object) {
		// Reporting every item as gone makes the pager rebuild its pages after
		// notifyDataSetChanged instead of keeping the old ones.
		return POSITION_NONE;
	}

	protected FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
