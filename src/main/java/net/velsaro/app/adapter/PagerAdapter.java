/*
 * Builds pager fragments on demand from recorded class and argument pairs, with one page for each
 * FragmentInfo entry.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PagerAdapter extends FragmentPagerAdapter {

	private Context context;

	private ArrayList<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();

	@Override
	public int getCount() {
		return fragmentInfos.size();
	}

	protected PagerAdapter() {
		super(null);
	}

	@Override
	public Fragment getItem(int position) {

		FragmentInfo info = fragmentInfos.get(position);

		// Creates a fresh fragment of the recorded class by name and hands it the recorded Bundle
		// as its arguments.
		return Fragment.instantiate(this.context, info.clazz.getName(),
				info.args);
	}

	static final class FragmentInfo {
		private Class<?> clazz;
		private Bundle args;
	}

}
