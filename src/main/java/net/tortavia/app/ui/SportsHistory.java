package net.tortavia.app.ui;

import net.tortavia.app.ui.util.FamilyUtils;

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
     * Despite its name this yields a full day. onCreate cuts it to the first seven characters,
     * "yyyy-MM".
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM-dd");

    ViewPager pager;
    PagerAdapter pagerAdapter;
    TextView timeText;

    long timestamp;
    int currentIndex = 0;
    String[] dates;
    String currentMonth;

    ProgressBar progressBar;

    HealthPopupMenu popupMenu;
    Handler handler;
    SportsFragmentHistory[] fragments;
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
        // currentMonth is assigned inside the loadData argument. It is therefore set before the
        // request thread starts and before timeText reads it.
        final long time = new Date().getTime();
        // keep only the "yyyy-MM" part
        loadData(false, currentMonth = monthFormat.format(new Date(time))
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
     * The progress bar is shown only when a request thread actually starts.
     */
    public void loadData(final boolean isRefresh, final String month) {
        if (FamilyUtils.familyMember != null) {
            new Thread(new LoadMonthThread(this, month, isRefresh)).start();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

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
                // There is no page before 0. At the first page a no-more toast is shown instead.
                if (currentIndex > 0) {
                    pager.setCurrentItem(currentIndex - 1);
                } else {
                    ToastUtils.showToast(SportsHistory.this,
                            R.string.no_more);
                }
                break;
            case R.id.health_rl_time:
                // The date list is offered only once dates holds entries.
                if (dates != null && dates.length > 0) {
                    new AlertDialog.Builder(this).setItems(
                            dates, new HistoryDateItemListener(this))
                            .show();
                }
                break;
            case R.id.health_tv_backtoday:
                if (dates != null) {
                    // Back to today means the last page, which holds the newest date.
                    pager.setCurrentItem(dates.length - 1);
                }
                break;
            case R.id.health_ib_right:
                // A null dates shows the no-more toast as well.
                if (dates != null && currentIndex < dates.length - 1) {
                    pager.setCurrentItem(currentIndex + 1);
                } else {
                    ToastUtils.showToast(SportsHistory.this,
                            R.string.no_more);
                }
                break;
        }
    }

    /**
     * dates must be non-null when this is constructed. Each new adapter replaces the activity's
     * fragments cache with an empty one of dates.length.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(final FragmentManager fm) {
            super(fm);
            fragments = new SportsFragmentHistory[dates.length];
        }

        @Override
        public Fragment getItem(final int index) {
            // pages run in reverse order of dates, the last page is the newest
            if (fragments[index] == null) {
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
}
