/*
 * Shows a ranking list for the group id given in the "fsID" extra, and opens a member's home page
 * when a row is tapped. Each load runs CelebrityListLoadRunnable on a new thread, and its result
 * reaches CelebrityListHandler. The handler builds a new adapter from the reply's "list" array and
 * calls updateList. updateList sets the last-updated label from the server's refresh time. If that
 * time is more than an hour old and the network is up, it starts a pull refresh, at most three
 * times per activity instance.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.CelebrityAdapter;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

public class CelebrityList extends BaseActivity {
    
    PullToRefreshListView refreshView;
    JSONObject refreshInfo;
    private ListView listView;
    CelebrityAdapter adapter;
    /**
     * This is 0 when the launching intent has no "fsID" extra.
     */
    int fsId;
    private long refreshTime;
    /**
     * This counts automatic refreshes and caps them at 3, so data the server keeps reporting as
     * stale cannot cause endless reloads.
     */
    private int retryCount = 0;
    AppContext appContext;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The handler is created as the activity is constructed on the main thread, so its callbacks
     * can update views.
     */
    Handler handler = new CelebrityListHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) this.getApplication();
        fsId = getIntent().getIntExtra("fsID", 0);
        setContentView(R.layout.pulllistview_frame);
        ((TextView) findViewById(R.id.pull_tv_title)).setText("名人榜");
        
        refreshView = (PullToRefreshListView) findViewById(R.id.pull_listview);
        refreshView.setOnRefreshListener(new CelebrityListRefreshListener(this)); //刷新监听
        listView = refreshView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundResource(R.color.white);
        listView.setDivider(this.getResources().getDrawable(R.color.dark10));
        listView.setSelector(R.drawable.transparent_dark10_selector_simple);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new CelebrityListItemClickListener(this));
        
        loadData(false);
    }
    
    final void updateList() {
        listView.setAdapter(adapter);
        long timeMillis = System.currentTimeMillis();
        // The refresh time is in seconds. When it is missing, the current time is used, which
        // gives a difference of 0 and no automatic refresh.
        refreshTime = refreshInfo.optLong("refresh_time", timeMillis / 1000);
        refreshView.setLastUpdatedLabel(dateFormat.format(new Date(refreshTime * 1000))); //设置时间标签
        // For example, with the current time at 10000 s and refresh_time at 6000 s, the difference
        // is 4000 s, which is over 3600, so a refresh starts if fewer than 3 have run.
        if (((timeMillis / 1000) - refreshTime) > 3600 && appContext.isNetworkAvailable()) { //自动刷新
            if (retryCount < 3) {
                refreshView.doPullRefreshing(true, 0L);
                retryCount++;
            }
        }
    }
    
    public void onClick(View v) {
        // Only the back button id is handled; clicks on other views do nothing.
        switch (v.getId()) {
        
            case R.id.pull_ib_back: //返回按钮
                finish();
                break;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    final void loadData(boolean isRefresh) {
        new Thread(new CelebrityListLoadRunnable(this, isRefresh)).start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    static class CelebrityListHandler extends Handler {
        final CelebrityList activity;

        CelebrityListHandler(CelebrityList activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.refreshView.onPullDownRefreshComplete();
            // Any reply that is not a JSONObject, including null, counts as a failed load and
            // leaves the current list unchanged.
            if (!(msg.obj instanceof JSONObject)) {
                ToastUtils.showToast(activity, R.string.failed_load);
                return;
            }
            activity.refreshInfo = (JSONObject) msg.obj;
            // A fresh adapter is built for each reply, and updateList attaches it to the list
            // view.
            activity.adapter = new CelebrityAdapter(activity, activity.refreshInfo.optJSONArray("list"));
            activity.updateList();
        }
    }

    static class CelebrityListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        final CelebrityList activity;

        CelebrityListRefreshListener(CelebrityList activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            activity.loadData(true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up also reloads the whole list with isRefresh true, because the list has no
            // paging.
            activity.loadData(true);
        }
    }

    static class CelebrityListItemClickListener implements AdapterView.OnItemClickListener {
        final CelebrityList activity;

        CelebrityListItemClickListener(CelebrityList activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof JSONObject) {
                // optInt gives 0 when the row has no "mem_userid", and that 0 is still passed as
                // the user id.
                activity.startActivity(new Intent(activity, PersonalHomepage.class)
                        .putExtra("userID", ((JSONObject) item).optInt("mem_userid")));
            }
        }
    }
}
