/*
 * Supplies a two-tab ViewPager. The titles array fixes both the page count and the tab labels, and
 * getItem maps each position to a newly created message fragment.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.tortavia.quanzi.fragment.MessageOfMy;
import net.tortavia.quanzi.fragment.MessageOfSystem;

public class SystemMessageFragmentAdapter extends FragmentPagerAdapter {
    private String[] titles = new String[]{"我的消息", "系统消息"};

    public SystemMessageFragmentAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position 0 yields MessageOfMy and position 1 yields MessageOfSystem; any other position
        // leaves the result null.
        switch (position) {
            case 0:
                fragment = MessageOfMy.newInstance();
                break;
            case 1:
                fragment = MessageOfSystem.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to drop and recreate both pages whenever the data set is reported as
        // changed.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
