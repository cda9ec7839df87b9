/*
 * Hosts a three-tab care screen: an article list, a task list, and a care-value page with two
 * ranking fragments. Three radio buttons switch between the tabs, and only one tab layout is shown
 * at a time. Network work runs on plain threads that post results to main-thread Handlers: task
 * lists and the summary go to the static mainHandler by what code, articles go to updateHandler,
 * and share info goes to shareHandler. onCreate must run first, because it creates mainHandler and
 * updateHandler, registers the moment receiver and binds views; onResume then uses updateHandler.
 * The screen also starts camera or gallery image picking, passes the chosen path to Talk, and
 * shares care info to the WeChat timeline.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.util.ImageUtils;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.PagerSlidingTabStrip2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.AdapterView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import java.io.File;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.velsaro.app.adapter.ViewHolder;
import net.velsaro.app.api.ApiClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Guanai extends FragmentActivity implements View.OnClickListener {
    private TextView profileNameView;
    private ImageView weixinButton, qqButton, weiboButton;


    /**
     * Rows for the task tab, one map per task; showTaskList clears and refills them and wraps them
     * in a new CellAdapter each time.
     */
    ArrayList<HashMap<String, Object>> taskRows = new ArrayList<HashMap<String, Object>>();
    private ListView listView;
    /**
     * Pull-to-refresh wrapper; listView is its inner ListView, shared by the article and task
     * tabs.
     */
    PullToRefreshListView refreshListView;
    int page = 1;
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;
    LinearLayout tab3Layout;

    private RadioButton radioTab1, radioTab2, radioTab3;

    private int lastTab = 0;
    private int curPoint = 0;
    private PagerSlidingTabStrip2 tabStrip;
    private ViewPager pager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Container in which bindPageViews looks up the care-value views; StartHandler sets it to
     * tab3Layout.
     */
    View rootView = null;


    /**
     * Article docs; UpdateHandler replaces their contents in place, and the article adapter is
     * given this same list.
     */
    List<Doc> guanaiDocs = new ArrayList<Doc>();
    List<Doc> articleDocs = new ArrayList<Doc>();


    String[] categoryNames = {"关爱文化-老人", "关爱文化-男人", "关爱文化-女人", "关爱文化-小孩"};
    int selectedCategory = 0;
    List<Doc> taskDocs = new ArrayList<Doc>();


    AppContext appContext;
    AppContext app;
    /**
     * Static so that worker threads can reach it without an instance; each onCreate replaces it
     * with a handler bound to the newest Guanai.
     */
    public static Handler mainHandler;

    net.velsaro.app.adapter.TaskListAdapter taskAdapter;
    net.velsaro.app.adapter.GuanaiListAdapter guanaiAdapter;
    private net.velsaro.app.adapter.CommonAdapter<HashMap<String, Object>> cellAdapter;

    private BroadcastReceiver momentReceiver;
    /**
     * File URI handed to the camera; onActivityResult rebuilds it from the same file name if it is
     * null.
     */
    Uri photoUri;
    String pendingText;

    /**
     * Screen density read in initTaskAdapter; stays 1 until then.
     */
    private float density = 1;
    boolean autoRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guanai);
        // app is used for requests and the user id, while appContext, set in
        // registerMomentReceiver, is used by showSummary.
        app = (AppContext) getApplication();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        // Created before any worker thread is started, since those threads post to it.
        mainHandler = new MainHandler(this);
        // Order matters: startRefresh creates updateHandler, which onResume passes to
        // requestCareIndex right after onCreate.
        registerMomentReceiver();
        initViews();
        startRefresh();
    }

    public void registerMomentReceiver() {
        // appContext is assigned here, so showSummary depends on this method having run.
        appContext = (AppContext) getApplicationContext();

        IntentFilter mFilter = new IntentFilter();
        // Listens only for the com.zc.molihealth.MOMENT action; onDestroy removes the receiver.
        mFilter.addAction("com.zc.molihealth.MOMENT");
        momentReceiver = new MomentReceiver(this);
        this.registerReceiver(momentReceiver, mFilter);
    }

    public void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("关爱健康");

        tab1Layout = (LinearLayout) findViewById(R.id.tab1);
        tab2Layout = (LinearLayout) findViewById(R.id.tab2);
        tab3Layout = (LinearLayout) findViewById(R.id.tab3);

        radioTab1 = (RadioButton) findViewById(R.id.radio_tab1);
        radioTab2 = (RadioButton) findViewById(R.id.radio_tab2);
        radioTab3 = (RadioButton) findViewById(R.id.radio_tab3);

        LayoutInflater.from(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.guanaiListView);
        // Only pull-down refresh is enabled; a pull-up, if one ever fires, is closed at once in
        // RefreshListener.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setOnRefreshListener(new RefreshListener(this));

        listView = refreshListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundColor(0xffffffff);
        listView.setDivider(getResources().getDrawable(R.color.black_e5));
        listView.setSelector(getResources().getDrawable(R.drawable.transparent_dark10_selector_simple));
        listView.setDividerHeight(1);
        // One click listener serves both adapters and tells articles from tasks by the class of
        // the item.
        listView.setOnItemClickListener(new ItemClickListener(this));

        refreshListView.refreshWithDelay(true, 15L);

        // Each radio button shows its tab and loads or re-attaches that tab's data.
        radioTab1.setOnClickListener(new ArticleTabClickListener(this));
        radioTab2.setOnClickListener(new TaskTabClickListener(this));
        radioTab3.setOnClickListener(new RankTabClickListener(this));
        // Both adapters exist before any tab is chosen; the article adapter is attached to
        // listView only by a tab 1 click or by UpdateHandler while tab 1 is checked.
        initGuanaiAdapter();
        initTaskAdapter();

        initTabs();
    }

    private void initGuanaiAdapter() {
        guanaiAdapter = new net.velsaro.app.adapter.GuanaiListAdapter(this, guanaiDocs, R.layout.guanai_list_item);
    }

    private void initTaskAdapter() {
        taskAdapter = new net.velsaro.app.adapter.TaskListAdapter(this, taskDocs, R.layout.task_list_item);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Saved for later pixel sizing; at a density of 2, for example, 300 dp becomes 600 px.
        density = dm.density;

        final int imgWidth = (int) (300 * density);
    }

    public void startRefresh() {
        // updateHandler is created synchronously, while the what-100 message is handled only after
        // the current main-thread work, so bindPageViews runs after onCreate returns.
        updateHandler = new UpdateHandler(this);
        startHandler.sendEmptyMessage(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the summary (what 2), the task list (what 1, shown only if the task
        // tab is checked) and the articles with page 2.
        fetchSummary();
        fetchData(1);
        requestCareIndex(2, updateHandler);
    }

    /**
     * index becomes the message's what code, so fetchData(1) is treated as a task-list result.
     */
    private void fetchData(int index) {
        new Thread(new FetchDataThread(this, index)).start();
    }

    private void fetchRankData() {
        new Thread(new RankDataThread(this)).start();
    }

    /* Callback Handler */
    public Handler updateHandler;

    /**
     * Runs a CareIndexTask on a new thread; both callers pass updateHandler, which casts msg.obj
     * to List<Doc>.
     */
    public void requestCareIndex(int page, Handler mHandler) {
        Thread requestThread = new Thread(new CareIndexTask(this, mHandler, page));
        requestThread.start();
    }

    final void onPageEmpty() {

    }

    /**
     * Hides all three tab layouts, then shows the one for index 1 to 3; any other index leaves all
     * three hidden.
     */
    private void showTab(int index) {
        ToastUtils.log("index", "setCurPoint" + index);
        tab1Layout.setVisibility(View.GONE);
        tab2Layout.setVisibility(View.GONE);
        tab3Layout.setVisibility(View.GONE);
        if (index == 1)
            tab1Layout.setVisibility(View.VISIBLE);
        if (index == 2)
            tab2Layout.setVisibility(View.VISIBLE);
        if (index == 3)
            tab3Layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.empty_ll_refresh:
                ToastUtils.showToast(this, "empty_ll_refresh");
                break;

            case R.id.talk_ib_camera:
                // Item 0 is the camera and item 1 the media library; ImageDialogListener maps them
                // to request codes 1 and 0.
                String[] items = new String[]{getString(R.string.camera), getString(R.string.media_library)};
                new AlertDialog.Builder(this).setItems(items, new ImageDialogListener(this)).show();
                break;

            default:
                break;
        }
    }



    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        this.unregisterReceiver(momentReceiver);
        super.onDestroy();

    }

    /**
     *获取图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling and only reach super.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Gallery result (request 0): the URI is turned into a file path by three lookups
            // tried in order, each one only if the previous gave an empty path.
            case 0:
                if (data != null) {
                    Uri originalUri = data.getData(); // 获得图片的uri
                    String selectImagePath = ImageUtils.getPathFromUri(originalUri);
                    if (StringUtils.isEmpty(selectImagePath)) {
                        selectImagePath = ImageUtils.getPathByDocument(this, originalUri);
                    }
                    if (StringUtils.isEmpty(selectImagePath)) {
                        selectImagePath = ImageUtils.getPathByQuery(this, originalUri);
                    }
                    if (StringUtils.isEmpty(selectImagePath)) {
                        ToastUtils.showToast(this, "获取数据失败!");
                        // Returns without calling super when no lookup produced a path.
                        return;
                    }

                    // Talk receives the local file path under the extra key path.
                    Intent intent = new Intent(this, Talk.class);
                    intent.putExtra("path", selectImagePath);
                    startActivity(intent);

                }
                break;


            // Camera result (request 1): the camera wrote to photoUri's file. photoUri is a plain
            // field, so if the activity was recreated it is null and is rebuilt from the same
            // cache file name.
            case 1:


                if (photoUri == null) {
                    photoUri = Uri.fromFile(new File(getExternalCacheDir(), "guanai_photo.jpg"));
                }
                String selectImagePath = photoUri.getPath();

                if (StringUtils.isEmpty(selectImagePath)) {
                    ToastUtils.showToast(this, "获取数据失败!");
                    return;
                }



                Intent intent = new Intent(this, Talk.class);
                intent.putExtra("path", selectImagePath);
                startActivity(intent);


                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null array changes nothing; an empty one shows a toast but still installs an empty list.
     */
    private void showTaskList(JSONArray data) {
        if (data != null) {
            if (data.length() == 0) {
                ToastUtils.toast(app, "数据为空!");
            }
            taskRows.clear();

            for (int r = 0; r < data.length(); r++) {
                JSONObject jo = data.optJSONObject(r);
                // Null or non-object entries become empty objects, so every field falls back to
                // its default.
                if (jo == null) {
                    jo = new JSONObject();
                }

                HashMap<String, Object> topic = new HashMap<String, Object>();

                // Example: {"taskTitle":"Walk","taskPercent":"40"} yields taskTitle Walk,
                // taskPercent 40, report_type 0 and empty strings for the rest; jsono keeps the
                // whole object as text.
                topic.put("title", jo.optString("title", ""));
                topic.put("http", jo.optString("report_url", ""));
                topic.put("report_type", jo.optInt("report_type", 0));
                topic.put("taskId", jo.optString("taskId", ""));
                topic.put("taskPic", jo.optString("taskPic", ""));
                topic.put("taskTitle", jo.optString("taskTitle", ""));
                topic.put("taskSummary", jo.optString("taskSummary", ""));
                topic.put("taskPercent", jo.optString("taskPercent", ""));
                topic.put("taskStatus", jo.optString("taskStatus", ""));
                topic.put("jsono", jo.toString());
                taskRows.add(topic);
            }
            // A new adapter is built on every call and set on the shared listView.
            cellAdapter = new CellAdapter(Guanai.this, getApplicationContext(), R.layout.guanai_list_cell, taskRows);
            listView.setAdapter(cellAdapter);
        }
    }


    /**
     * Filled by RankHandler from the share response and read by ShareThread to build the shared
     * text.
     */
    public class GuanaiInfo {
        public int count;
        public String description;
        public String url;
        public String type;
        public String name;
    }

    public GuanaiInfo guanaiInfo = new GuanaiInfo();
    /**
     * Both handlers are created with the instance, so startHandler exists before onCreate posts to
     * it.
     */
    Handler shareHandler = new RankHandler(this);
    Handler startHandler = new StartHandler(this);


    /**
     * Posts action shareGuanai and userid through app.fetchJson, passing isSave unchanged; it runs
     * on a worker thread and lets failures propagate as exceptions.
     */
    JSONObject requestShareInfo(boolean isSave) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String http = "http://api.example:8866/act/json_201411/share.jsp";
        params.put("action", "shareGuanai");
        params.put("userid", "" + app.getUserId());
        ToastUtils.printLog(http + params.get("action") + params.get("userid"));
        JSONObject result = app.fetchJson(null, http, isSave, params);
        return result;
    }


    /**
     * Each count shows -- when its key is missing; the views must already be bound by
     * bindPageViews, and appContext set by registerMomentReceiver.
     */
    private void showSummary(JSONObject jo) {
        profileNameView.setText(appContext.getLoginUser().getName());
        articleCountView.setText(jo.optString("xuexi_wenzhang", "--"));
        gaTaskView.setText(jo.optString("guanai_article_num", "--"));
        gaValueView.setText(jo.optString("guanai_zhi", "--"));
        daysView.setText(jo.optString("guanai_tian", "--"));
        gaValue2View.setText(jo.optString("day_zhi", "--"));
    }

    /**
     * Result arrives at mainHandler as what 2; called from onResume, bindPageViews and
     * MomentReceiver.
     */
    final void fetchSummary() {
        new Thread(new SummaryThread(this)).start();
    }

    private TextView articleCountView;
    private TextView gaTaskView;
    private TextView gaValueView;
    private TextView daysView;
    private TextView gaValue2View;


    /**
     * Looks up the care-value views only when rootView is set, then always starts the share-info
     * and summary requests. Runs once through StartHandler and again on every tab 3 click,
     * rebinding the click listeners each time.
     */
    final void bindPageViews() {
        if (rootView != null) {
            articleCountView = (TextView) rootView.findViewById(R.id.tvArticleCount);
            gaTaskView = (TextView) rootView.findViewById(R.id.tvGaTask);
            gaValueView = (TextView) rootView.findViewById(R.id.tvGaValue);
            daysView = (TextView) rootView.findViewById(R.id.tvDays);
            gaValue2View = (TextView) rootView.findViewById(R.id.tvGaValue2);
            profileNameView = (TextView) rootView.findViewById(R.id.tvName);

            weixinButton = (ImageView) rootView.findViewById(R.id.ivWeixin);
            weixinButton.setOnClickListener(new WeixinClickListener(this));

            qqButton = (ImageView) rootView.findViewById(R.id.ivQQ);
            qqButton.setOnClickListener(new QqClickListener(this));


            weiboButton = (ImageView) rootView.findViewById(R.id.ivWeibo);
        }
        fetchRankData();
        fetchSummary();
    }

    /**
     * Recreates the API client and goes on only when WeChat is installed and supports the API;
     * sending runs on a new thread.
     */
    final void shareToWeixin() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
            Thread requestThread = new Thread(new ShareThread(this));
            requestThread.start();
        } else {
            ToastUtils.toast(this, "未安装微信或者微信不可用");
        }
    }

    private IWXAPI wxApi;


    /**
     * Requests action getTaskList for the current user; isSave reaches app.fetchJson unchanged,
     * false from FetchDataThread and true from FetchTasksThread.
     */
    JSONObject requestTaskList(boolean isSave) throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String http = "http://api.example:8866/act/json/task.jsp";

        params.put("action", "getTaskList");
        params.put("userid", "" + app.getUserId());
        ToastUtils.printLog(http + params.get("action") + params.get("userid"));
        JSONObject result = app.fetchJson(null, http, isSave, params);
        return result;
    }

    /**
     * The result is posted to mainHandler as what 1.
     */
    final void fetchTasks() {
        Thread requestThread = new Thread(new FetchTasksThread(this));
        requestThread.start();
    }


    /**
     * Fragments are created once in the constructor, and getItem returns them by position:
     * position 0 (好友排行) gets Rank_Fragment(1) and position 1 gets Rank_Fragment(2).
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = {"好友排行", "附近排行"};
        /**
         * Sized from titles, so getCount and getItem always agree.
         */
        Fragment f[] = new Fragment[titles.length];

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            f[0] = new Rank_Fragment(1);
            f[1] = new Rank_Fragment(2);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return f[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }


    private void initTabs() {
        tabStrip = (PagerSlidingTabStrip2) findViewById(R.id.private_tabs);
        pager = (ViewPager) findViewById(R.id.private_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The strip is bound to the pager only after the adapter is set; page changes then reach
        // PageChangeListener.
        tabStrip.setViewPager(pager);
        tabStrip.setIndicatorColorResource(R.color.record_tab_indicator_color);
        tabStrip.setTextColor(0xffffffff);
        tabStrip.setIndicatorHeight(ToastUtils.dipToPx(this, 3));
        tabStrip.setDividerColorResource(android.R.color.transparent);
        tabStrip.setUnderlineHeight(ToastUtils.dipToPx(this, 1));
        tabStrip.setUnderlineColorResource(R.color.record_tab_indicator_color);
        tabStrip.setTextSize(ToastUtils.dipToPx(this, 14));
        tabStrip.setOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * Starts an AsyncRequestThread for the given action; the handler receives what 0 with the JSON
     * or -1 with the exception.
     */
    private void requestAsync(Handler mHandler, String action) {
        new AsyncRequestThread(this, action, mHandler).start();
    }

    /**
     * Endpoint shared by SummaryThread and AsyncRequestThread.
     */
    static final String URL_GUANAI = "http://health.example:8866/act/json_201411/guanai.jsp";

    /** 任务列表 (what 1, 在任务页时显示) 与关爱概况 (what 2) */
    static class MainHandler extends Handler {
        final Guanai guanai;

        MainHandler(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void handleMessage(Message msg) {
            // Anything other than a JSONObject, such as a posted exception, shows the load-failure
            // toast whatever the what code.
            if (!(msg.obj instanceof JSONObject)) {
                ToastUtils.showToast(guanai, R.string.failed_load);
            } else if (msg.what == 1 && guanai.radioTab2.isChecked()) {
                guanai.showTaskList(((JSONObject) msg.obj).optJSONArray("jsonarray"));
            } else if (msg.what == 2 && guanai.profileNameView != null) {
                guanai.showSummary((JSONObject) msg.obj);
            }
        }
    }

    /** 发了新的关爱动态 (com.zc.molihealth.MOMENT) 后刷新概况 */
    static class MomentReceiver extends BroadcastReceiver {
        final Guanai guanai;

        MomentReceiver(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, so the request itself is handed to SummaryThread.
            guanai.fetchSummary();
        }
    }

    static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        final Guanai guanai;

        RefreshListener(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Uses page 1 here, against page 2 in onResume; updateHandler ends the refresh when
            // the result arrives.
            guanai.requestCareIndex(1, guanai.updateHandler);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up loading is disabled, so any pull-up is closed at once.
            guanai.refreshListView.onPullUpRefreshComplete();
        }
    }

    /** 打开关爱文章, 或关爱任务的详情 */
    static class ItemClickListener implements AdapterView.OnItemClickListener {
        final Guanai guanai;

        ItemClickListener(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Article items are Doc objects and task rows are HashMaps, so one listener covers
            // whichever adapter is set.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Doc) {
                Intent intent = new Intent(guanai, PhoneCareService.class);
                intent.putExtra("http", ((Doc) item).get("url"));
                intent.putExtra("title", ((Doc) item).get("title"));
                guanai.startActivity(intent);
            } else if (item instanceof HashMap) {
                Intent intent = new Intent(guanai, GuanaiTaskDetail.class);
                // showTaskList always stores taskId, as an empty string when the JSON lacks it.
                intent.putExtra("taskId", String.valueOf(((HashMap<?, ?>) item).get("taskId")));
                guanai.startActivity(intent);
            }
        }
    }

    /** 关爱文章页 */
    static class ArticleTabClickListener implements View.OnClickListener {
        final Guanai guanai;

        ArticleTabClickListener(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onClick(View v) {
            guanai.showTab(1);
            // Re-attaches the article adapter, since the task tab may have replaced it.
            guanai.listView.setAdapter(guanai.guanaiAdapter);
        }
    }

    /** 关爱任务页 */
    static class TaskTabClickListener implements View.OnClickListener {
        final Guanai guanai;

        TaskTabClickListener(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onClick(View v) {
            guanai.showTab(2);
            // Every switch to the task tab requests the list again, with isSave true.
            guanai.fetchTasks();
        }
    }

    /** 关爱值与排行页 */
    static class RankTabClickListener implements View.OnClickListener {
        final Guanai guanai;

        RankTabClickListener(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onClick(View v) {
            guanai.showTab(3);
            // Rebinds the care-value views and reloads the share info and summary on every click.
            guanai.bindPageViews();
        }
    }

    /** 关爱文章到了: 换上新列表 */
    static class UpdateHandler extends Handler {
        final Guanai guanai;

        UpdateHandler(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Ends the pull-down spinner whether or not docs arrived.
            guanai.refreshListView.onPullDownRefreshComplete();
            List<Doc> docs = (List<Doc>) msg.obj;
            // guanaiAdapter was given this same list object, so the list is cleared and refilled
            // in place rather than replaced.
            guanai.guanaiDocs.clear();
            if (docs != null) {
                guanai.guanaiDocs.addAll(docs);
            }
            if (guanai.guanaiDocs.isEmpty()) {
                guanai.onPageEmpty();
            }
            // The article adapter is attached only while the article tab is checked.
            if (guanai.radioTab1.isChecked()) {
                guanai.listView.setAdapter(guanai.guanaiAdapter);
            }
        }
    }

    /** 任务列表 (缓存优先), 交给 mainHandler */
    static class FetchDataThread implements Runnable {
        final Guanai guanai;
        final int index;

        FetchDataThread(Guanai guanai, int index) {
            this.guanai = guanai;
            this.index = index;
        }

        @Override
        public void run() {
            try {
                // index is the what code; a thrown exception is posted with the same code, and
                // MainHandler turns it into the failure toast.
                mainHandler.obtainMessage(index, guanai.requestTaskList(false)).sendToTarget();
            } catch (Exception e) {
                mainHandler.obtainMessage(index, e).sendToTarget();
            }
        }
    }

    /** 任务列表 (重新请求), 交给 mainHandler */
    static class FetchTasksThread implements Runnable {
        final Guanai guanai;

        FetchTasksThread(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void run() {
            try {
                // Always what 1, so MainHandler treats the result as a task list.
                mainHandler.obtainMessage(1, guanai.requestTaskList(true)).sendToTarget();
            } catch (Exception e) {
                mainHandler.obtainMessage(1, e).sendToTarget();
            }
        }
    }

    /** 分享用的关爱信息, 交给 shareHandler */
    static class RankDataThread implements Runnable {
        final Guanai guanai;

        RankDataThread(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void run() {
            try {
                // 0 carries the JSON and -1 the exception; RankHandler acts only on a JSONObject.
                guanai.shareHandler.obtainMessage(0, guanai.requestShareInfo(true)).sendToTarget();
            } catch (Exception e) {
                guanai.shareHandler.obtainMessage(-1, e).sendToTarget();
            }
        }
    }

    static class RankHandler extends Handler {
        final Guanai guanai;

        RankHandler(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof JSONObject) {
                JSONObject json = (JSONObject) msg.obj;
                // Missing keys give 0 or an empty string.
                guanai.guanaiInfo.count = json.optInt("count");
                guanai.guanaiInfo.description = json.optString("description");
                guanai.guanaiInfo.url = json.optString("url");
                guanai.guanaiInfo.type = json.optString("type");
                guanai.guanaiInfo.name = json.optString("name");
            }
        }
    }

    /** 打开时 (what 100) 绑定关爱值页 */
    static class StartHandler extends Handler {
        final Guanai guanai;

        StartHandler(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void handleMessage(Message msg) {
            // 100 is the code posted by startRefresh; rootView is set to tab3Layout before binding
            // so that bindPageViews finds the views.
            if (msg.what == 100) {
                guanai.rootView = guanai.tab3Layout;
                guanai.bindPageViews();
            }
        }
    }

    /** 关爱概况 (getguanaizhi), 交给 mainHandler */
    static class SummaryThread implements Runnable {
        final Guanai guanai;

        SummaryThread(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void run() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("action", "getguanaizhi");
            params.put("userid", guanai.app.getUserId());
            // sign is the data_token value from the config preferences.
            params.put("sign", ToastUtils.getPreference(guanai.app, "config", "data_token"));
            try {
                // what 2 routes the summary to showSummary, or the exception to the failure toast.
                mainHandler.obtainMessage(2, ApiClient.postForJSON(guanai.app, URL_GUANAI, params, null)).sendToTarget();
            } catch (Exception e) {
                mainHandler.obtainMessage(2, e).sendToTarget();
            }
        }
    }

    /** 以 action 请求关爱接口, 回应交给 handler */
    static class AsyncRequestThread extends Thread {
        final Guanai guanai;
        final String action;
        final Handler handler;

        AsyncRequestThread(Guanai guanai, String action, Handler handler) {
            this.guanai = guanai;
            this.action = action;
            this.handler = handler;
        }

        @Override
        public void run() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("action", action);
            params.put("userid", guanai.app.getUserId());
            try {
                // 0 with the JSON, -1 with the exception.
                handler.obtainMessage(0, ApiClient.postForJSON(guanai.app, URL_GUANAI, params, null)).sendToTarget();
            } catch (Exception e) {
                handler.obtainMessage(-1, e).sendToTarget();
            }
        }
    }

    static class WeixinClickListener implements View.OnClickListener {
        final Guanai guanai;

        WeixinClickListener(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onClick(View v) {
            guanai.shareToWeixin();
        }
    }

    static class QqClickListener implements View.OnClickListener {
        final Guanai guanai;

        QqClickListener(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onClick(View v) {
            // Shows the QQ-unavailable message on every click.
            ToastUtils.toast(guanai, "未安装QQ或者QQ不可用");
        }
    }

    /** 把关爱信息分享到微信朋友圈 */
    static class ShareThread implements Runnable {
        final Guanai guanai;

        ShareThread(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void run() {
            WXTextObject text = new WXTextObject();
            // The text is the description followed directly by the url with no separator:
            // description A and url B give AB.
            text.text = guanai.guanaiInfo.description + guanai.guanaiInfo.url;
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = text;
            message.description = text.text;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // WXSceneTimeline posts to the timeline rather than to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            guanai.wxApi.sendReq(req);
        }
    }

    /** 发关爱动态的图片: 0 拍照, 1 从相册选 */
    static class ImageDialogListener implements DialogInterface.OnClickListener {
        final Guanai guanai;

        ImageDialogListener(Guanai guanai) {
            this.guanai = guanai;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                // The camera writes the photo to a fixed file in the external cache dir; request
                // code 1 routes the result to the camera branch.
                guanai.photoUri = Uri.fromFile(new File(guanai.getExternalCacheDir(), "guanai_photo.jpg"));
                guanai.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, guanai.photoUri), 1);
            } else {
                // Accepts any image type; request code 0 routes the result to the gallery branch.
                guanai.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 0);
            }
        }
    }

    /** 关爱任务的一行: 名称、摘要与进度 */
    static class CellAdapter extends net.velsaro.app.adapter.CommonAdapter<HashMap<String, Object>> {
        final Guanai guanai;

        CellAdapter(Guanai guanai, Context context, int layoutId, List<HashMap<String, Object>> rows) {
            super(context, rows, layoutId);
            this.guanai = guanai;
        }

        @Override
        public void convert(ViewHolder holder, HashMap<String, Object> row) {
            // String.valueOf renders whatever value is stored; showTaskList always puts all three
            // keys, as empty strings when absent.
            holder.setText(R.id.tv_cell_title, String.valueOf(row.get("taskTitle")))
                    .setText(R.id.tv_cell_summary, String.valueOf(row.get("taskSummary")))
                    .setText(R.id.tv_cell_percent, String.valueOf(row.get("taskPercent")));
        }
    }
}
