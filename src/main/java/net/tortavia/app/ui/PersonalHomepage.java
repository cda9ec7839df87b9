/*
 * Shows a user's personal page: a header with avatar, sex icon, nickname and counters, above a
 * pull-to-refresh list of the user's topics. loadData runs UserDetailTask on a new thread with an
 * action code. 0x20001 asks for the first page and 0x20002 for the next page. HomepageHandler,
 * which checks the same codes, ends the pull indicators and either replaces or extends the adapter
 * before calling updateView. pageSize is the current page number, shared by the refresh listener,
 * the handler and the broadcast receiver: pull-up raises it before loading, a failed next-page
 * load lowers it back, and pull-down or a broadcast resets it to 1.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.HomepageAdapter;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 个人主页
 *
 */
public class PersonalHomepage extends BaseActivity {
    PullToRefreshListView pullListView;
    private ListView listView;
    HomepageAdapter adapter;
    AppContext appContext;
    JSONObject userInfo;
    private ImageLoader imageLoader;
    private ImageView iconView, maleView, femaleView;
    private TextView nickView, starView, replyView, collectionView, topicView;
    private View headerView;
    /**
     * The user shown; the "userID" extra, falling back to the signed-in user's id from AppContext.
     */
    int userId;
    /**
     * Current page number, not a page length; it starts at 1 and is compared with the server's
     * "pagesize" to decide whether more pages exist.
     */
    int pageSize = 1;
    /**
     * Counts automatic refreshes started by updateView, capped at three per activity instance and
     * never reset.
     */
    private int refreshCount = 0;
    /**
     * Last server refresh time in seconds since the epoch.
     */
    private long refreshTime;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private BroadcastReceiver receiver;
    Handler handler = new HomepageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) this.getApplication();
        userId = this.getIntent().getIntExtra("userID", appContext.getUserId());
        imageLoader = new ImageLoader(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.pic1));
        this.setContentView(R.layout.pulllistview_frame);
        TextView titleView = (TextView) this.findViewById(R.id.pull_tv_title);
        titleView.setText("个人主页");
        pullListView = (PullToRefreshListView) this
                .findViewById(R.id.pull_listview);
        pullListView.setOnRefreshListener(new HomepageRefreshListener(this));
        listView = pullListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(this.getResources().getDrawable(R.color.transparent));
        listView.setSelector(R.color.transparent);
        // Transparent dividers 12 dp tall act as spacing between topic cards.
        listView.setDividerHeight(ToastUtils.dip2px(this, 12.0F));
        listView.setOnItemClickListener(new HomepageItemClickListener(this));
        // The initial load is a first-page load without the refresh flag.
        this.loadData(false, 0x20001);
        // Either broadcast triggers a reload of the first page through ActionReceiver; the
        // receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zc.molihealth.MOMENT");
        filter.addAction("com.zc.molihealth.STER");
        receiver = new ActionReceiver(this);
        this.registerReceiver(receiver, filter);
    }

    /**
     * Runs after each successful load, on the UI thread, with userInfo and adapter already set by
     * the handler.
     */
    final void updateView() {
        // The header is inflated and added only once; later calls reuse its views.
        if (listView.getHeaderViewsCount() < 1) {
            headerView = LayoutInflater.from(this).inflate(R.layout.personal_head, null);
            iconView = (ImageView) headerView.findViewById(R.id.personal_iv_icon);
            maleView = (ImageView) headerView.findViewById(R.id.personal_iv_male);
            femaleView = (ImageView) headerView.findViewById(R.id.personal_iv_female);
            nickView = (TextView) headerView.findViewById(R.id.personal_tv_nick);
            starView = (TextView) headerView.findViewById(R.id.personal_tv_ster);
            replyView = (TextView) headerView.findViewById(R.id.personal_tv_reply);
            collectionView = (TextView) headerView.findViewById(R.id.personal_tv_collection);
            topicView = (TextView) headerView.findViewById(R.id.personal_tv_topic);
            listView.addHeaderView(headerView);
        }
        // setAdapter jumps the list back to the top, so the first visible row and its pixel offset
        // are saved first and restored afterwards; this keeps the position when a next page is
        // appended.
        int firstPos = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(firstPos, firstTop);
        String head_pic = userInfo.optString("mem_headpic");
        if (!StringUtils.isEmpty(head_pic) && head_pic.startsWith("http://")) {
            imageLoader.loadImage(head_pic, iconView);
            iconView.setTag(head_pic);
            iconView.setOnClickListener(new IconClickListener(this));
        }
        // A mem_sex of 1 keeps only the male icon and 2 only the female icon; any other value
        // hides both. Nothing here shows them again.
        if (userInfo.optInt("mem_sex", 0) != 1)
            maleView.setVisibility(View.GONE);
        if (userInfo.optInt("mem_sex", 0) != 2)
            femaleView.setVisibility(View.GONE);

        nickView.setText(userInfo.optString("mem_name", "游客"));
        starView.setText(userInfo.optString("user_fs_num", "0"));
        replyView.setText(userInfo.optString("user_comment_num", "0"));
        collectionView.setText(userInfo.optString("user_favorites_num", "0"));
        topicView.setText("他的话题（" + userInfo.optString("user_article_num", "0")
                + "）");

        long nowTime = new Date().getTime();
        // Defaults to now, so a response without refresh_time never triggers an automatic refresh.
        refreshTime = userInfo.optLong("refresh_time", nowTime / 1000);
        pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(
                refreshTime * 1000)));
        // 数据超过一小时未刷新且网络可用时自动刷新，最多三次
        if (nowTime / 1000 - refreshTime > 3600
                && appContext.isNetworkAvailable() && refreshCount < 3) {
            pullListView.doPullRefreshing(true, (long) 0);
            refreshCount++;
        }
        // Example: server pagesize 3 with pageSize 1 enables pull-up; after two pull-ups pageSize
        // is 3 and pull-up is turned off.
        if (userInfo.optInt("pagesize", pageSize) > pageSize)
            pullListView.setPullLoadEnabled(true);
        else
            pullListView.setPullLoadEnabled(false);
    }

    /**
     * 事件响应
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pull_ib_back:
                this.finish();
                break;
        }
    }

    /**
     * The action code is handed to the task and decides whether the handler replaces or appends
     * the list.
     */
    final void loadData(boolean refresh, int action) {
        new Thread(new UserDetailTask(this, action, refresh)).start();
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 主页的结果: 0x20001 为第一页 (换掉列表), 0x20002 为下一页 */
    static class HomepageHandler extends Handler {
        final PersonalHomepage activity;

        HomepageHandler(PersonalHomepage activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Both indicators are completed whichever direction started the load, and on failure
            // too.
            activity.pullListView.onPullDownRefreshComplete();
            activity.pullListView.onPullUpRefreshComplete();
            // A non-JSON result counts as a network failure; a failed next-page load lowers
            // pageSize so the next pull-up asks for the same page again.
            if (!(msg.obj instanceof JSONObject)) {
                if (msg.what == 0x20002) activity.pageSize--;
                ToastUtils.showToast(activity, R.string.failed_load);
                return;
            }
            JSONObject json = (JSONObject) msg.obj;
            // A false "type" is a server-side rejection whose "msg" is shown; pageSize is rolled
            // back as above.
            if (!json.optBoolean("type")) {
                if (msg.what == 0x20002) activity.pageSize--;
                ToastUtils.showToast(activity, json.optString("msg"));
                return;
            }
            // The whole response becomes userInfo, so header fields and counters always reflect
            // the latest page loaded.
            activity.userInfo = json;
            // A next-page result appends "artArr" to the existing adapter; any other result, or no
            // adapter yet, builds a new one.
            if (msg.what == 0x20002 && activity.adapter != null) {
                activity.adapter.add(json.optJSONArray("artArr"));
            } else {
                activity.adapter = new HomepageAdapter(activity, json.optJSONArray("artArr"));
            }
            activity.updateView();
        }
    }

    static class HomepageRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        final PersonalHomepage activity;

        HomepageRefreshListener(PersonalHomepage activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down always restarts at page 1.
            activity.pageSize = 1;
            activity.loadData(true, 0x20001);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Incremented before loading so the task requests the next page; the handler undoes
            // this if the load fails.
            activity.pageSize++;
            activity.loadData(true, 0x20002);
        }
    }

    /** 打开他的一篇话题 */
    static class HomepageItemClickListener implements AdapterView.OnItemClickListener {
        final PersonalHomepage activity;

        HomepageItemClickListener(PersonalHomepage activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition accounts for the header; the header was added without data, so its
            // item is not a JSONObject and taps on it are ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof JSONObject) {
                // The topic's JSON is passed as a string in the "tweet" extra.
                activity.startActivity(new Intent(activity, TweetDetailsNew.class).putExtra("tweet", item.toString()));
            }
        }
    }

    /** 查看头像大图 (地址在 View 的 tag 中) */
    static class IconClickListener implements View.OnClickListener {
        final PersonalHomepage activity;

        IconClickListener(PersonalHomepage activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the image viewer on a one-element list holding the avatar URL from the view's
            // tag, at position 0.
            ArrayList<String> urls = new ArrayList<String>();
            urls.add(String.valueOf(v.getTag()));
            activity.startActivity(new Intent(activity, ImageShower.class).putStringArrayListExtra("images", urls)
                    .putExtra("position", 0));
        }
    }

    /** 发表了动态或圈子有变化: 重新加载 */
    static class ActionReceiver extends BroadcastReceiver {
        final PersonalHomepage activity;

        ActionReceiver(PersonalHomepage activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets to page 1 and reloads, so the whole list is replaced with fresh data.
            activity.pageSize = 1;
            activity.loadData(true, 0x20001);
        }
    }
}
