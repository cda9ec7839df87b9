/*
 * Pages through months of sport history, one SportsFragmentHistory per month in a ViewPager.
 * onCreate requests the month list for the current month through LoadMonthThread. HistoryHandler
 * then builds dates with HealthMonths.of, creates a new PagerAdapter and jumps to the last page.
 * Page index and dates index run in opposite directions: page i shows dates[dates.length - 1 - i].
 * HistoryPageChangeListener keeps currentIndex, currentMonth, the title and the back-to-today
 * label in step with the page.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.content.DialogInterface;
import android.content.Intent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.HealthPopupMenu;

import org.json.JSONObject;

/**
 * 运动历史
 */
public class SportsHistory extends FragmentActivity {

    AppContext appContext;
    /**
     * Yields a full day. onCreate cuts it to the first seven characters, "yyyy-MM".
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    ViewPager pager;
    /**
     * Created only after a successful reply, because its constructor needs dates.
     */
    PagerAdapter pagerAdapter;
    TextView timeText;

    long timestamp;
    /**
     * A page index, not an index into dates. It is set to the last page after loading and updated
     * on each page change.
     */
    int currentIndex = 0;
    /**
     * Stays null until the first successful reply, which is why the onClick branches that use it
     * check for null first.
     */
    String[] dates;
    String currentMonth;

    ProgressBar progressBar;

    HealthPopupMenu popupMenu;
    Handler handler;
    /**
     * Allocated by the PagerAdapter constructor with one slot per month. It caches fragments by
     * page index.
     */
    SportsFragmentHistory[] fragments;
    /**
     * The whole last successful reply.
     */
    JSONObject summary;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (AppContext) getApplication();

        setContentView(R.layout.heath_data_page);

        final TextView title = (TextView) findViewById(R.id.health_tv_title);
        title.setText("运动历史数据");

        findViewById(R.id.health_ib_more).setVisibility(View.GONE);
        pager = (ViewPager) findViewById(R.id.health_vp);
        timeText = (TextView) findViewById(R.id.health_tv_time);
        progressBar = (ProgressBar) findViewById(R.id.health_pb);
        backToTodayText = (TextView) findViewById(R.id.health_tv_backtoday);

        handler = new HistoryHandler(this);
        final long time = new Date().getTime();
        // keep only the "yyyy-MM" part
        loadData(false, currentMonth = dayFormat.format(new Date(time))
                .substring(0, 7));
        timeText.setText(currentMonth);
        pager.setOnPageChangeListener(new HistoryPageChangeListener(this));

        popupMenu = new HealthPopupMenu(this,
                R.layout.health_data_popup_menu, findViewById(R.id.health_ib_more));
        final int[] ids = {R.id.popup_ll_record, R.id.popup_ll_history,
                R.id.popup_ll_ranking, R.id.popup_ll_share};
        popupMenu.setItemClickListener(ids,
                new HistoryPopupMenuListener(this));
    }

    /**
     * Without a family member nothing is requested and the progress bar stays hidden.
     */
    public void loadData(final boolean isRefresh, final String month) {
        if (IndexActivity.familyMember != null) {
            new Thread(new LoadMonthThread(this, month, isRefresh)).start();
            // HistoryHandler hides the bar again on both success and failure.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hidden after a load and whenever the last, newest page is showing.
     */
    TextView backToTodayText;

    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.health_tv_title:
                finish();
                break;
            case R.id.health_ib_more:
                popupMenu.show();
                break;
            case R.id.health_ib_left:
                // Moving left goes to a lower page index, which shows an older month.
                if (currentIndex > 0) {
                    pager.setCurrentItem(currentIndex - 1);
                } else {
                    ToastUtils.showToast(SportsHistory.this,
                            R.string.no_more);
                }
                break;
            case R.id.health_rl_time:
                // The list shows dates in array order, and HistoryDateItemListener maps the picked
                // row back to its page.
                if (dates != null && dates.length > 0) {
                    new AlertDialog.Builder(this).setItems(
                            dates, new HistoryDateItemListener(this))
                            .show();
                }
                break;
            case R.id.health_tv_backtoday:
                if (dates != null) {
                    // The last page is the newest month, dates[0].
                    pager.setCurrentItem(dates.length - 1);
                }
                break;
            case R.id.health_ib_right:
                if (dates != null && currentIndex < dates.length - 1) {
                    pager.setCurrentItem(currentIndex + 1);
                } else {
                    ToastUtils.showToast(SportsHistory.this,
                            R.string.no_more);
                }
                break;
        }
    }

    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(final FragmentManager fm) {
            super(fm);
            // Allocating here replaces any earlier cache, so dates must already be set when the
            // adapter is built.
            fragments = new SportsFragmentHistory[dates.length];
        }

        @Override
        public Fragment getItem(final int index) {
            // pages run in reverse order of dates, the last page is the newest
            if (fragments[index] == null) {
                // Example: with three months, page 0 gets dates[2] and page 2 gets dates[0].
                fragments[index] = SportsFragmentHistory
                        .newInstance(dates[dates.length - index - 1]);
            }
            return fragments[index];
        }

        @Override
        public int getCount() {
            return dates.length;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** 有记录的月份 (由新到旧) 各为一页, 显示最近的一个月 */
    static class HistoryHandler extends Handler {
        private final SportsHistory activity;

        HistoryHandler(final SportsHistory activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(final Message msg) {
            final SportsHistory a = activity;
            // The bar is hidden before the result is checked, so it also disappears on failure.
            a.progressBar.setVisibility(View.GONE);
            final JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
            if (json == null || !json.optBoolean("type", false)) {
                ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
                return;
            }
            a.summary = json;
            a.dates = HealthMonths.of(json, a.currentMonth);
            // Each successful reply builds a fresh adapter over the new dates.
            a.pagerAdapter = a.new PagerAdapter(a.getSupportFragmentManager());
            a.pager.setAdapter(a.pagerAdapter);
            // The last page is the one that shows dates[0].
            a.currentIndex = a.dates.length - 1;
            a.pager.setCurrentItem(a.currentIndex);
            // This matches the month on the page just selected, and it needs dates to hold at
            // least one entry.
            a.timeText.setText(a.dates[0]);
            a.backToTodayText.setVisibility(View.GONE);
        }
    }

    static class HistoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final SportsHistory activity;

        HistoryPageChangeListener(final SportsHistory activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(final int position) {
            activity.currentIndex = position;
            // Example: with three months, position 0 shows dates[2] and makes the back-to-today
            // label visible, while position 2 hides it.
            activity.currentMonth = activity.dates[activity.dates.length - position - 1];
            activity.timeText.setText(activity.currentMonth);
            activity.backToTodayText.setVisibility(position == activity.dates.length - 1 ? View.GONE : View.VISIBLE);
        }
    }

    static class HistoryPopupMenuListener implements View.OnClickListener {
        private final SportsHistory activity;

        HistoryPopupMenuListener(final SportsHistory activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View v) {
            // Only the record item opens SportsRecord, and clicks on the other ids do nothing.
            if (v.getId() == R.id.popup_ll_record) {
                activity.startActivity(new Intent(activity, SportsRecord.class));
            }
        }
    }

    /** 选的月份 (由新到旧列出) 对应的页 */
    static class HistoryDateItemListener implements DialogInterface.OnClickListener {
        private final SportsHistory activity;

        HistoryDateItemListener(final SportsHistory activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Example: with three months, row 0 (dates[0]) opens page 2, the newest.
            activity.pager.setCurrentItem(activity.dates.length - which - 1);
        }
    }
}
