/*
 * Shows step rankings in a ViewPager with three pages (today, week and month), each a
 * StepRankingFragment created with "1", "2" or "3". Tapping a tab label moves the pager, and
 * TabPageListener sets the selected state of the three tab views to match the current page.
 * tabViews is built in initData and read in initWidget, so initData must run first.
 */
package com.zc.molihealth.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.fragment.StepRankingFragment;
import com.zc.molihealth.viewpage.FragmentListPagerAdapter;

import java.util.ArrayList;

public class MoliStepRankingDetail extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(id=R.id.vPager)
    private ViewPager pager;
    @BindView(id = R.id.tv_ranking_today, click = true)
    private TextView todayTab;
    @BindView(id = R.id.tv_ranking_week, click = true)
    private TextView weekTab;
    @BindView(id = R.id.tv_ranking_month, click = true)
    private TextView monthTab;
    private ArrayList<Fragment> fragments;
    private TextView[] tabViews;
    private int selectedIndex = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_step_ranking_detail);
    }

    @Override
    protected void onStart() {
        super.onStart();

        titleText.setText("沃家计步排行榜");
        titleText.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.INVISIBLE);
        // Logs a Umeng event every time onStart runs, so each return to this screen is counted
        // again.
        MobclickAgent.onEvent( aty,"计步排行榜进入次数");
    }

    @Override
    protected void onBack() {
        super.onBack();

        finish();
    }

    @Override
    public void initData() {
        super.initData();

        // The array order matches page indices 0, 1 and 2, which widgetClick and onPageSelected
        // both rely on.
        tabViews = new TextView[]{todayTab, weekTab, monthTab};
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Marks the first tab selected to match the pager's starting page 0.
        tabViews[0].setSelected(true);
        setupPager();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        switch (v.getId()) {
            case R.id.tv_ranking_today:
                pager.setCurrentItem(0);
                break;
            case R.id.tv_ranking_week:
                pager.setCurrentItem(1);
                break;
            case R.id.tv_ranking_month:
                pager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    private void setupPager() {
        fragments = new ArrayList<>();

        // Page i gets the argument i + 1 as a string; for example, page 2 (month) gets "3".
        for (int i = 0; i < 3; i++) {
            StepRankingFragment fragment = null;
            if (i == 0) {
                fragment = StepRankingFragment.newInstance("1");
            } else if (i == 1) {
                fragment = StepRankingFragment.newInstance("2");
            } else if (i == 2) {
                fragment = StepRankingFragment.newInstance("3");
            }
            fragments.add(fragment);
        }
        // The order of the fragments list sets the page order, which must match the order of
        // tabViews.
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        pager.setOnPageChangeListener(new TabPageListener());
        pager.setCurrentItem(0);
    }

    class TabPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Only the tab whose index equals position stays selected; for example, moving to page
            // 1 selects weekTab and clears the other two.
            if (tabViews != null) {
                for (int i = 0; i < tabViews.length; i++) {
                    if (i == position) {
                        tabViews[i].setSelected(true);
                    } else {
                        tabViews[i].setSelected(false);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }
}
