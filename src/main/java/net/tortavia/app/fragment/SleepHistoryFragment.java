/*
 * Lists a family member's sleep history in a pull-to-refresh list and opens a report screen for
 * it. A pull-down, started once when the views are built, calls loadHistory, which renders cached
 * JSON or asks the server; both response listeners end the refresh and pass the data to
 * handleResponse, which parses the records, fills or updates the adapter and writes the two end
 * dates into the date fields. Tapping a row hands that record to the host through DataCallback,
 * and the search button starts HistoryShuimianActivity with either the picked date range or the
 * loaded records. The host must be a MyFamilySleepActivity that implements DataCallback.
 */
package net.tortavia.app.fragment;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.DatePicker;
import java.util.Calendar;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.app.ui.HistoryShuimianActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.SleepRecordAdapter;
import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.ui.MyFamilySleepActivity;
import net.tortavia.app.ui.bean.SleepRecord;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SleepHistoryFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    AppContext appContext;
    MyFamilySleepActivity activity;
    /**
     * Set only after at least one record was parsed; the search button uses it to decide whether
     * loaded records can be sent.
     */
    boolean hasData = false;
    boolean loaded = false;
    DataCallback callback = null;

    PullToRefreshListView refreshView; // 下拉刷新
    private ListView listView; // 信息列表

    TextView startTimeText, endTimeText; // 起始时间，结束时间
    /**
     * Non-empty once either date picker has set a date, which switches the search button to
     * date-range mode; it holds whichever date was picked last.
     */
    String selectedDate = "";

    /**
     * Each of the two listeners writes into its own text view and into the shared selectedDate.
     */
    DatePickerDialog.OnDateSetListener startDateListener = new StartDateSetListener(this); // 日期更改监听器

    DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this); // 日期更改监听器

    /**
     * Last parsed list; row positions index into it and the search button copies from it.
     */
    List<SleepRecord> records;
    private SleepRecordAdapter adapter;
    private String userId = "";

    // Entry points for the listener classes to reach the private handlers
    static void onHistoryLoaded(SleepHistoryFragment fragment, JSONObject data) {
        // Bridge for the response listeners; data may be the server response, the cached copy or
        // null.
        fragment.handleResponse(data);
    }

    static void reloadHistory(SleepHistoryFragment fragment, boolean forceReload) {
        fragment.loadHistory(forceReload);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.my_family_sleep_history, null);
        // The cast throws ClassCastException unless the host is a MyFamilySleepActivity; its user
        // name and head picture are read later by the search button.
        activity = (MyFamilySleepActivity) getActivity();
        appContext = (AppContext) activity.getApplication();
        // Target user id from the host intent, sent as foruserid.
        userId = activity.getIntent().getStringExtra("key_userid");
        initViews();
        return rootView;

    }

    private void initViews() {
        Button searchButton = (Button) rootView
                .findViewById(R.id.btn_history);
        searchButton.setOnClickListener(new HistorySearchClickListener(this));
        // Must come before the next line, because initListView is where refreshView gets assigned.
        initListView(); // 初始化列表
        // The listener set in initListView answers a pull-down by calling loadHistory(true), so
        // this starts the first load by the same path as a manual pull.
        refreshView.doPullRefreshing(true, 20); // 加载第一屏数据
        startTimeText = (TextView) rootView
                .findViewById(R.id.tv_time_start);
        endTimeText = (TextView) rootView
                .findViewById(R.id.tv_time_end);
        startTimeText.setOnClickListener(new StartDateClickListener(this));
        endTimeText.setOnClickListener(new EndDateClickListener(this));
    }

    private void handleResponse(JSONObject data) {
        // A null value, such as a missing cached copy after a failed request, is ignored without a
        // message.
        if (data != null) {
            boolean type = data.optBoolean("type");
            // When type is false or missing, the server's msg is shown, or a default text when msg
            // is absent.
            if (type) {
                JSONArray jsonArray = data.optJSONArray("jsonarray");
                showRecords(jsonArray);
            } else {
                ToastUtils.showToast(appContext,
                        data.optString("msg", "发生未知错误"));
            }
        }
    }

    private void loadHistory(boolean forceReload) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getsleeplist");
        params.put("userid", "" + appContext.getUserId());
        params.put("foruserid", this.userId);
        // The cache key is the URL plus these parameters; with forceReload false a cached list is
        // rendered without a request.
        JSONObject data = appContext.getCachedJson(
                "http://health.example:8866/act/json_201411/sleep.jsp",
                params);
        if (data == null || forceReload) {
            // The cached copy read above, possibly null, goes to the error listener and is shown
            // if the request fails.
            appContext.requestJsonWithErrorListener(
                    "http://health.example:8866/act/json_201411/sleep.jsp",
                    params,
                    new HistoryResponseListener(this),
                    new HistoryErrorListener(this, data));
        } else {
            handleResponse(data);
        }
    }

    private void initListView() {
        refreshView = (PullToRefreshListView) rootView
                .findViewById(R.id.tab4listviewRefresh);
        // Only pull-down is enabled; there is no loading of further pages.
        refreshView.setPullLoadEnabled(false);
        refreshView.setPullRefreshEnabled(true);
        refreshView
                .setOnRefreshListener(new HistoryRefreshListener(this));
        listView = refreshView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(getResources().getDrawable(
                android.R.color.transparent));
        // The divider is 16 dp converted to pixels, e.g. 32 px at a display density of 2.0.
        listView.setDividerHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                        .getDisplayMetrics()));
        listView.setSelector(android.R.color.transparent);

        // 点击
        listView.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    private void showRecords(JSONArray array) {
        // A missing jsonarray gives a toast; an empty parsed list leaves the adapter and the date
        // fields untouched.
        if (array == null) {
            ToastUtils.showToast(appContext, "暂时未有信息");
        } else {
            records = new SleepRecord().parseList(array);
            if (records != null && records.size() > 0) {

                // The adapter is created once per view and updated afterwards; onDestroyView
                // clears it so a recreated view gets a new adapter set on its new ListView.
                if (adapter == null) {
                    adapter = new SleepRecordAdapter(
                            appContext, records);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setRecords(records);
                    adapter.notifyDataSetChanged();
                }
                // The list is treated as newest first: the start date comes from the last record
                // and the end date from the first, so with 5 records start is read from index 4
                // and end from index 0, each cut to its first ten characters.
                int lastIndex = records.size() - 1;
                // Placeholder kept when the record at that end of the list is null.
                String startDate = "----/--/--";
                String endDate = "----/--/--";
                if (lastIndex >= 0 && records.get(lastIndex) != null) {
                    startDate = records.get(lastIndex).getRecordTime();
                    if (startDate.length() > 10) {
                        startDate = startDate.substring(0, 10);
                    }
                }
                if (records.get(0) != null) {
                    endDate = records.get(0).getRecordTime();
                    if (endDate.length() > 10) {
                        endDate = endDate.substring(0, 10);
                    }
                }
                startTimeText.setText(startDate);
                endTimeText.setText(endDate);
                hasData = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than later, since row clicks call callback without a null
        // check.
        if (!(activity instanceof DataCallback)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        callback = (DataCallback) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forces showRecords to build a fresh adapter for the next view instead of updating one
        // bound to the old ListView.
        adapter = null;
    }

    /** 查看报表: 选了日期则按日期范围, 否则用已载入的记录 */
    static class HistorySearchClickListener implements View.OnClickListener {
        private final SleepHistoryFragment fragment;

        HistorySearchClickListener(SleepHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            SleepHistoryFragment f = fragment;
            Intent intent = new Intent(f.activity, HistoryShuimianActivity.class);
            intent.putExtra("key_userid", f.userId);
            intent.putExtra("key_username", f.activity.getUserName());
            intent.putExtra("key_headpic", f.activity.getHeadPic());
            // A picked date takes priority over loaded records, and both text views are sent as
            // the range, whatever each currently shows.
            if (f.selectedDate.length() > 0) {
                intent.putExtra("hand", true);
                intent.putExtra("start", f.startTimeText.getText().toString());
                intent.putExtra("end", f.endTimeText.getText().toString());
            } else if (f.hasData) {
                // Without a picked date, each loaded record's getSleepData value goes into one
                // JSON array, passed on as a string.
                JSONArray data = new JSONArray();
                for (SleepRecord r : f.records) {
                    data.put(r.getSleepData());
                }
                intent.putExtra("hand", false);
                intent.putExtra("data", data.toString());
            } else {
                // Neither a picked date nor loaded records, so the report is not opened.
                ToastUtils.showToast(f.activity, "无数据，无法查看数据报表");
                return;
            }
            f.startActivity(intent);
        }
    }

    static class StartDateClickListener implements View.OnClickListener {
        private final SleepHistoryFragment fragment;

        StartDateClickListener(SleepHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Both pickers open on today's date.
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(fragment.activity, fragment.startDateListener, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    static class EndDateClickListener implements View.OnClickListener {
        private final SleepHistoryFragment fragment;

        EndDateClickListener(SleepHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(fragment.activity, fragment.endDateListener, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    static class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
        private final SleepHistoryFragment fragment;

        StartDateSetListener(SleepHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months count from zero, hence the +1: picking the third month arrives as
            // 2 and is formatted as 3.
            fragment.selectedDate = ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth);
            fragment.startTimeText.setText(fragment.selectedDate);
        }
    }

    static class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
        private final SleepHistoryFragment fragment;

        EndDateSetListener(SleepHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Same conversion as the start picker, writing the same selectedDate field.
            fragment.selectedDate = ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth);
            fragment.endTimeText.setText(fragment.selectedDate);
        }
    }

    static class HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private final SleepHistoryFragment fragment;

        HistoryRefreshListener(SleepHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Forced, so a pull-down always sends a request.
            reloadHistory(fragment, true);
        }
    }

    static class HistoryResponseListener implements Response.Listener<JSONObject> {
        private final SleepHistoryFragment fragment;

        HistoryResponseListener(SleepHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The refresh indicator is ended before the data is handled.
            fragment.refreshView.onPullDownRefreshComplete();
            onHistoryLoaded(fragment, response);
        }
    }

    /** 请求失败时显示缓存的那一份 */
    static class HistoryErrorListener implements Response.ErrorListener {
        private final SleepHistoryFragment fragment;
        private final JSONObject cache;

        HistoryErrorListener(SleepHistoryFragment fragment, JSONObject cache) {
            this.fragment = fragment;
            this.cache = cache;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            fragment.refreshView.onPullDownRefreshComplete();
            // With no cached copy this passes null, which handleResponse ignores.
            onHistoryLoaded(fragment, cache);
        }
    }

    /** 选中的一晚回到睡眠行为页显示 */
    static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final SleepHistoryFragment fragment;

        HistoryItemClickListener(SleepHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is used as an index into records.
            fragment.callback.onDataSelected(fragment.records.get(position));
        }
    }
}
