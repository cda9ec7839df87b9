/*
 * Shows one day's sleep record for a family member and lets the user step to neighbouring days.
 * onCreateView reads the date and target user from the host intent, then loadSleepData builds the
 * request parameters and either renders cached JSON or asks the server, whose success and error
 * listeners feed handleResponse through onDataLoaded. handleResponse keeps the previous and next
 * dates the server returns, which the arrow clicks later use as the new currentDate, and passes
 * the record array to showRecords, which renders the first record with showRecord. Pull-to-refresh
 * re-enters loadSleepData with forceReload set, so the cache is bypassed.
 */
package net.tortavia.app.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.bean.SleepRecord;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SleepBehaviourFragment extends Fragment implements
        View.OnClickListener {
    private View rootView;
    private Activity activity;
    private AppContext appContext;
    PullToRefreshScrollView refreshView;
    private ScrollView contentScroll;
    private LinearLayout contentLayout;
    private RelativeLayout sleepInfoLayout; // 睡眠信息布局
    private Intent intent;
    private Button sleepUrlButton; // 睡眠健康贴按钮
    private ImageView leftArrow, rightArrow; // 左右箭头
    private TextView dateText, gotoBedText, getUpBedText, depthSleepText,
            moderateSleepText, shallowSleepText, disparitySleepText;
    private LinearLayout sleepUrlLayout; // 睡眠健康贴布局
    private TextView[] summaryTexts = new TextView[3];
    private String prevDate, nextDate, currentDate;
    private List<SleepRecord> records = null;
    private SleepRecord currentRecord = null;
    private String forUserId = "";

    private boolean showGuide = false;

    // Entry points for the listener classes to reach the private handlers
    static void onDataLoaded(SleepBehaviourFragment fragment, JSONObject data) {
        // A response can arrive after the fragment has been removed; rendering would then call
        // getResources, which needs an attached fragment, so the data is dropped instead.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.handleResponse(data);
    }

    /**
     * Lets the refresh listener reach the private loader; a true forceReload always sends the
     * request even when a cached copy exists.
     */
    static void reloadData(SleepBehaviourFragment fragment, boolean forceReload) {
        fragment.loadSleepData(forceReload);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated root is the pull-to-refresh scroll view itself; setupRefreshView casts it
        // and places the content layout inside it.
        rootView = inflater.inflate(R.layout.my_family_sleep_pull, null);

        activity = getActivity();
        appContext = (AppContext) activity.getApplication();

        // Must run before the two intent reads below, because bindViews is where the intent field
        // gets assigned.
        bindViews();

        currentDate = intent.getStringExtra("key_time");
        forUserId = intent.getStringExtra("key_userid");
        loadSleepData(true);
        // Puts the view into its refreshing state while the first request runs; both response
        // listeners end it with onPullDownRefreshComplete.
        refreshView.doPullRefreshing(true, 20);
        // Whether to show the guide page after a handled response; handleResponse clears the flag
        // once the guide has been shown.
        showGuide = ToastUtils.readBooleanConfig(activity, "config", "guide_data");
        return rootView;
    }

    /**
     * Text colours for quality levels 1 to 4, indexed by level minus one in showRecord; any other
     * level falls back to white.
     */
    private final int[] levelColors = {R.color.sleep_zlcolor1,
            R.color.sleep_zlcolor2, R.color.sleep_zlcolor3,
            R.color.sleep_zlcolor4, };

    private void setupRefreshView() {
        // The layout's root is cast directly, so that root element must be a
        // PullToRefreshScrollView.
        refreshView = (PullToRefreshScrollView) rootView;
        refreshView.setPullRefreshEnabled(true);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        refreshView.setLayoutParams(p);
        refreshView.setPullLoadEnabled(true);
        refreshView.setPullRefreshEnabled(true);
        // The inner ScrollView receives the content layout below; the summary and detail views
        // looked up in bindViews live inside that content layout.
        contentScroll = refreshView.getRefreshableView();

        contentLayout = (LinearLayout) this.getActivity().getLayoutInflater()
                .inflate(R.layout.my_family_sleep_behaviour, null);

        // 添加到refreshView 中
        contentScroll.addView(contentLayout);
        // A pull-down calls loadSleepData(true) through the static reloadData bridge.
        refreshView.setOnRefreshListener(new SleepBehaviourRefreshListener(
                this));
    }

    /**
     * 绑定并初始化组件
     */
    private void bindViews() {

        // Has to come first: the content layout only sits inside rootView after this call, so the
        // findViewById lookups below would return null without it.
        setupRefreshView();
        // The host activity's intent carries key_time and key_userid, which onCreateView reads
        // right after bindViews returns.
        intent = activity.getIntent();

        summaryTexts[0] = (TextView) rootView.findViewById(R.id.tvCurSteps);
        summaryTexts[1] = (TextView) rootView.findViewById(R.id.textView1); // 睡眠质量
        summaryTexts[2] = (TextView) rootView
                .findViewById(R.id.family_sports_tv_distance);

        gotoBedText = (TextView) rootView.findViewById(R.id.gotobed);
        getUpBedText = (TextView) rootView.findViewById(R.id.getupbed);
        sleepInfoLayout = (RelativeLayout) rootView
                .findViewById(R.id.ly_sleepinfo);
        depthSleepText = (TextView) rootView.findViewById(R.id.depth_sleep);
        moderateSleepText = (TextView) rootView
                .findViewById(R.id.moderate_sleep);
        shallowSleepText = (TextView) rootView.findViewById(R.id.shallow_sleep);
        disparitySleepText = (TextView) rootView
                .findViewById(R.id.disparity_sleep);
        sleepUrlButton = (Button) rootView.findViewById(R.id.btn_sleep_url);
        sleepUrlLayout = (LinearLayout) rootView
                .findViewById(R.id.lay_sleep_url); // 睡眠健康帖布局
        leftArrow = (ImageView) rootView.findViewById(R.id.iv_sports_left);
        rightArrow = (ImageView) rootView.findViewById(R.id.iv_sports_right);
        dateText = (TextView) rootView.findViewById(R.id.tv_sports_date);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        sleepUrlButton.setOnClickListener(this);
    }

    private void loadSleepData(boolean forceReload) {

        // Only the first ten characters are sent, e.g. a 19-character value is cut to its first
        // 10; shorter values pass unchanged.
        if (currentDate.length() > 10) {
            currentDate = currentDate.substring(0, 10);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getsleepdata");
        params.put("nowdate", currentDate);
        // Concatenating with an empty string turns whatever getUserId returns into a string
        // parameter.
        params.put("userid", "" + appContext.getUserId());
        params.put("foruserid", this.forUserId);

        // The cache lookup uses the same URL and parameters as the request, so each date and
        // target user has its own cached entry.
        JSONObject data = appContext.getCachedJson(
                "http://health.example:8866/act/json_201411/sleep.jsp",
                params);
        // The cached copy is used only when present and no reload is forced; it is also handed to
        // the error listener, so a failed request can still show it.
        if (data == null || forceReload) {
            appContext.requestJsonWithErrorListener(
                    "http://health.example:8866/act/json_201411/sleep.jsp",
                    params,
                    new SleepDataSuccessListener(this),
                    new SleepDataErrorListener(this, data));
        } else {
            handleResponse(data);
        }

    }

    /**
     * Fills every detail view from one record and makes the info block visible; it is public so a
     * record can be rendered directly, and it needs the views bound by bindViews.
     */
    public void showRecord(SleepRecord record) {
        sleepInfoLayout.setVisibility(View.VISIBLE);
        summaryTexts[0].setText(record.getEffectiveHours());
        summaryTexts[2].setText(record.getSummaryText());

        dateText.setText(record.getSleepDate());
        int color = getResources().getColor(R.color.white);
        // Levels 1 to 4 pick a colour, e.g. level 3 gives levelColors[2]; zero, negative values
        // and 5 or more keep white, which also keeps the index inside the four-entry array.
        if (record.getQualityLevel() > 0 && record.getQualityLevel() < 5) {
            color = getResources().getColor(levelColors[record.getQualityLevel() - 1]);
        }

        summaryTexts[1].setTextColor(color);
        summaryTexts[1].setText(record.getQuality());

        // Each detail line formats a string resource with one record value as its argument.
        String gotoBedTimeStr = String.format(getResources().getString(
                R.string.gotobed), record.getGoToBedTime());
        gotoBedText.setText(gotoBedTimeStr);
        String getUpBedTimeStr = String.format(getResources().getString(
                R.string.getupbed), record.getGetUpTime());
        getUpBedText.setText(getUpBedTimeStr);
        String depthSleepTimeStr = String.format(getResources().getString(
                R.string.depth_sleep), record.getDepthSleep());
        depthSleepText.setText(depthSleepTimeStr);
        String moderateSleepTimeStr = String.format(getResources().getString(
                R.string.moderate_sleep), record.getModerateSleep());
        moderateSleepText.setText(moderateSleepTimeStr);
        String shallowSleepTimeStr = String.format(getResources().getString(
                R.string.shallow_sleep), record.getShallowSleep());
        shallowSleepText.setText(shallowSleepTimeStr);
        String disparitySleepTimeStr = String.format(getResources().getString(
                R.string.disparity_sleep), record.getDisparitySleep());
        disparitySleepText.setText(disparitySleepTimeStr);
        String sleepUrl = record.getTipsUrl();
        // The tips-link block is made visible only for a record with a non-empty tips URL.
        if (sleepUrl != null && sleepUrl.length() > 0)
            sleepUrlLayout.setVisibility(View.VISIBLE);

    }

    private void showRecords(JSONArray array) {
        if (array != null) {
            // parseList is called on a fresh SleepRecord instance, and the list it returns
            // replaces records.
            records = new SleepRecord().parseList(array);

            if (records != null && records.size() > 0) {
                // Only the first record in the array is displayed; the rest stay in records.
                currentRecord = records.get(0);
                if (currentRecord != null) {
                    showRecord(currentRecord);
                }
            } else {
                // An empty parsed list hides the info block and shows the no-data toast, while a
                // null array changes nothing.
                sleepInfoLayout.setVisibility(View.GONE);
                ToastUtils.showToastRes(activity, R.string.no_data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()) {
        case R.id.iv_sports_left:

            // prevDate comes from the last successful handleResponse; an empty or missing value
            // means no earlier day is known, so a toast is shown instead of loading.
            if (prevDate != null && prevDate.length() > 0) {
                currentDate = prevDate;
                // Not forced, so if that date's response is cached it is rendered without a
                // request.
                loadSleepData(false);
            } else {
                ToastUtils.showToastRes(activity, R.string.history_data);
            }
            refreshView.doPullRefreshing(true, 20);
            break;
        case R.id.iv_sports_right:

            // nextDate works the same way toward later days.
            if (nextDate != null && nextDate.length() > 0) {
                currentDate = nextDate;
                refreshView.doPullRefreshing(true, 20);
                loadSleepData(false);
            } else {
                ToastUtils.showToastRes(activity, R.string.update_data);
            }
            break;
        case R.id.btn_sleep_url:
            // currentRecord is set by showRecords or setSleepRecord; the button's layout only
            // becomes visible in showRecord for a record that has a tips URL.
            url = currentRecord.getTipsUrl();
            if (url != null && url.length() > 0) {
                // Reassigns the intent field, which until now held the host activity's intent read
                // in onCreateView.
                intent = new Intent(activity, PhoneCareService.class);
                intent.putExtra("http", url);
                intent.putExtra("title", "睡眠健康贴士");
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only stores the date; the next loadSleepData call sends it.
     */
    public void setCurrentDate(String date) {
        currentDate = date;
    }

    private void handleResponse(JSONObject data) {
        if (data != null) {
            // optBoolean gives false when type is missing, so such a response is treated as a
            // failure and its msg, or a default text, is shown.
            boolean type = data.optBoolean("type");
            if (type) {
                prevDate = data.optString("prvdate");
                nextDate = data.optString("nextdate");
                JSONArray jsonArray = data.optJSONArray("jsonarray");
                showRecords(jsonArray);
            } else {
                ToastUtils.showToast(appContext, data.optString("msg", "发生未知错误"));
                // Returning here skips the guide block, so the guide stays pending after a failure
                // reported by the server.
                return;
            }
        } else {
            ToastUtils.showToast(activity, "发生未知错误");
        }
        // The guide is shown at most once per fragment instance, after the first response that
        // reaches this point.
        if (showGuide) {
            ToastUtils.showGuidePage(activity, 2);
            showGuide = false;
        }
    }

    /** 显示一条记录 (保存或在历史里选中的) */
    public void setSleepRecord(SleepRecord record) {
        // Stored even before the view exists, so the tips button can use it later; it is drawn
        // only when rootView has been created.
        currentRecord = record;
        if (rootView != null) {
            showRecord(record);
        }
    }

    /** 载入一条记录的那天 (其原来的 JSON; 新录入的记录没有) */
    public void showSleepData(JSONObject data) {
        // Loads the record's day from the server rather than rendering the passed JSON, taking the
        // date from its sleepdate field.
        if (data != null) {
            currentDate = data.optString("sleepdate");
            loadSleepData(true);
        }
    }

    static class SleepBehaviourRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
        private final SleepBehaviourFragment fragment;

        SleepBehaviourRefreshListener(SleepBehaviourFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            reloadData(fragment, true);
        }
    }

    static class SleepDataSuccessListener implements Response.Listener<JSONObject> {
        private final SleepBehaviourFragment fragment;

        SleepDataSuccessListener(SleepBehaviourFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Ends the refresh indicator before handling, so it stops even when onDataLoaded drops
            // the data for a detached fragment.
            fragment.refreshView.onPullDownRefreshComplete();
            onDataLoaded(fragment, response);
        }
    }

    /** 请求失败时显示缓存的那一份 */
    static class SleepDataErrorListener implements Response.ErrorListener {
        private final SleepBehaviourFragment fragment;
        private final JSONObject cache;

        SleepDataErrorListener(SleepBehaviourFragment fragment, JSONObject cache) {
            this.fragment = fragment;
            this.cache = cache;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            fragment.refreshView.onPullDownRefreshComplete();
            // cache is the JSON read before the request was sent; when it was null, handleResponse
            // shows the unknown-error toast.
            onDataLoaded(fragment, cache);
        }
    }
}
