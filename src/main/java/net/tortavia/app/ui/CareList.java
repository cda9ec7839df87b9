/*
 * Shows four tabs of articles, each a separate category, in pull-to-refresh lists that share one
 * container. Parallel arrays indexed 0 to 3 hold each tab's list, adapter, view, page number and
 * category, so index i always refers to the same tab. Only the first tab loads in onCreate; other
 * tabs load the first time they are selected. Each load runs on its own CareListLoadThread and
 * reports back to CareListHandler. The handler reads the tab from arg2 and the action from arg1 (1
 * replaces the list, 2 appends to it), and treats a negative what as failure.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.util.ToastUtils;

public class CareList extends BaseActivity {
    
    private RadioButton tabRadio1, tabRadio2, tabRadio3, tabRadio4;
    /**
     * Each list is the backing store its adapter was built over, so it must be changed in place
     * and never replaced, or the adapter stops reflecting it.
     */
    List<Doc>[] docLists = new List[4];
    
    net.velsaro.app.adapter.DocListAdapter[] adapters = new net.velsaro.app.adapter.DocListAdapter[4];
    private ListView[] listViews = new ListView[4];
    PullToRefreshListView[] refreshListViews = new PullToRefreshListView[4];
    Handler handler = null;
    int[] offsets = {0, 0, 0, 0};
    /**
     * Page numbers are per tab and start at 1. Pull-down resets a tab to 1, and pull-up increments
     * it before loading.
     */
    int[] pageNumbers = {(1), (1), (1), (1)};
    /**
     * Category names are matched to tabs by array position: index 0 is tab 1 and index 3 is tab 4.
     */
    String[] categories = {"careoldman", "carewoman", "careman", "carechild"};
    private TextView titleView;
    int currentTab = 0;
    
    LinearLayout[] tabLayouts = new LinearLayout[4];
    /**
     * This flag records that a tab's first load has been started, so switching back to that tab
     * does not fetch it again.
     */
    boolean[] loaded = {false, false, false, false};
    AppContext appContext;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carelist);
        initData();
        initViews();
        // This step must run after initViews, because the handler it creates writes into the
        // refresh views and adapters that initViews builds.
        loadFirstTab();
    }
    
    private void initData() {
        appContext = (AppContext) getApplicationContext();
        docLists[0] = new ArrayList<Doc>();
        docLists[1] = new ArrayList<Doc>();
        docLists[2] = new ArrayList<Doc>();
        docLists[3] = new ArrayList<Doc>();
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setOnClickListener(new CareListTitleClickListener(this));
        
        tabRadio1 = (RadioButton) findViewById(R.id.radio_tab1);
        tabRadio2 = (RadioButton) findViewById(R.id.radio_tab2);
        tabRadio3 = (RadioButton) findViewById(R.id.radio_tab3);
        tabRadio4 = (RadioButton) findViewById(R.id.radio_tab4);
        tabRadio1.setOnClickListener(new CareListTab1ClickListener(this));
        tabRadio2.setOnClickListener(new CareListTab2ClickListener(this));
        tabRadio3.setOnClickListener(new CareListTab3ClickListener(this));
        tabRadio4.setOnClickListener(new CareListTab4ClickListener(this));
        tabLayouts[0] = (LinearLayout) findViewById(R.id.tab1);
        tabLayouts[1] = (LinearLayout) findViewById(R.id.tab2);
        tabLayouts[2] = (LinearLayout) findViewById(R.id.tab3);
        tabLayouts[3] = (LinearLayout) findViewById(R.id.tab4);
        initListView(0);
        initListView(1);
        initListView(2);
        initListView(3);
    }
    
    private void loadFirstTab() {
        handler = new CareListHandler(this);
        // Action 1 means the handler clears the tab's list before adding the page.
        this.loadData(categories[currentTab], pageNumbers[currentTab], handler, (1));
        loaded[currentTab] = true;
    }
    
    private void initListView(int index) {
        refreshListViews[index] = new PullToRefreshListView(this);
        refreshListViews[index].setTag(index);
        // Pull-up loading by drag is turned off and scroll loading is turned on, so reaching the
        // end of the list is what requests the next page.
        refreshListViews[index].setPullLoadEnabled(false);
        refreshListViews[index].setScrollLoadEnabled(true);
        refreshListViews[index].setOnRefreshListener(new CareListRefreshListener(this)); //刷新监听
        // The weight of 1 makes the list fill the remaining height of the tab layout.
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        refreshListViews[index].setLayoutParams(lp);
        tabLayouts[index].addView(refreshListViews[index]);
        listViews[index] = refreshListViews[index].getRefreshableView();
        // The adapter wraps the tab's own list, so the handler's clear/addAll followed by
        // notifyDataSetChanged is enough to refresh the view.
        adapters[index] = new net.velsaro.app.adapter.DocListAdapter(this, docLists[index], R.layout.guanai_list_item);
        listViews[index].setAdapter(adapters[index]);
        listViews[index].setOnItemClickListener(new CareListItemClickListener(this));
        listViews[index].setOnItemLongClickListener(new CareListItemLongClickListener(this));
    }
    
    final void selectTab(int index) {
        int tabValue = index;
        ToastUtils.log("index", "setCurPoint" + tabValue);
        // Any index outside 0 to 3 is ignored, leaving the current tab and the visibility
        // unchanged.
        if (tabValue == 0 || tabValue == 1 || tabValue == 2 || tabValue == 3) {
            currentTab = tabValue;
            // Exactly one tab layout is visible afterwards; the others are set to GONE, so they
            // take no space.
            tabLayouts[0].setVisibility(tabValue == 0 ? View.VISIBLE : View.GONE);
            tabLayouts[1].setVisibility(tabValue == 1 ? View.VISIBLE : View.GONE);
            tabLayouts[2].setVisibility(tabValue == 2 ? View.VISIBLE : View.GONE);
            tabLayouts[3].setVisibility(tabValue == 3 ? View.VISIBLE : View.GONE);
            if (!loaded[currentTab]) {
                loadData(categories[currentTab], pageNumbers[currentTab], handler, (1));
                loaded[currentTab] = true;
            }
        }
    }
    
    final void loadData(String tab, int pageNumber, Handler handler, int action) {
        // Each call starts a new thread, so a new request is not blocked or dropped while an
        // earlier one is still running.
        new CareListLoadThread(this, action, pageNumber, tab, handler).start();
    }
    
    /**
     * Labels the view of the tab that was refreshed.
     */
    final void updateLastUpdated(int tab) { //更新刷新时间
        String upTime = formatTime(System.currentTimeMillis());
        refreshListViews[tab].setLastUpdatedLabel(upTime);
    }
    
    private String formatTime(long time) {
        // A time of 0 gives an empty label. Any other millisecond value is shown as month-day and
        // hour:minute in the device's default time zone.
        return (0 == time ? "" : dateFormat.format(new Date(time)));
    }

    /** 一页文章到了: 放进它的栏目 (刷新时先清空), 结束刷新或加载 */
    static class CareListHandler extends Handler {
        private final CareList owner;

        CareListHandler(CareList owner) {
            this.owner = owner;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Both refresh indicators are cleared first, so the spinner stops on failure as well
            // as on success.
            int tab = msg.arg2;
            PullToRefreshListView refreshView = owner.refreshListViews[tab];
            refreshView.onPullDownRefreshComplete();
            refreshView.onPullUpRefreshComplete();
            if (msg.what < 0) {
                // A failed load-more gives back the page it had claimed. For example, page 3
                // failing sets the counter back to 2, so the next pull-up asks for page 3 again.
                // The counter never drops below 1.
                if (msg.arg1 == 2 && owner.pageNumbers[tab] > 1) {
                    owner.pageNumbers[tab]--;
                }
                ToastUtils.showToast(owner, R.string.failed_load);
                return;
            }
            if (msg.arg1 == 1) {
                owner.docLists[tab].clear();
            }
            owner.docLists[tab].addAll((List<Doc>) msg.obj);
            owner.adapters[tab].notifyDataSetChanged();
            // A positive what means the server has more pages. A what of 0 still adds the rows,
            // but tells the view there is nothing further to load.
            refreshView.setHasMoreData(msg.what > 0);
            owner.updateLastUpdated(tab);
        }
    }

    /** 下拉刷新当前栏目的第一页, 上拉加载下一页 */
    static class CareListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private final CareList owner;

        CareListRefreshListener(CareList owner) {
            this.owner = owner;
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Refresh applies to the currently selected tab, which is the only visible one.
            int tab = owner.currentTab;
            owner.pageNumbers[tab] = 1;
            owner.loadData(owner.categories[tab], 1, owner.handler, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            int tab = owner.currentTab;
            // The page is incremented before the request. The handler decrements it again if that
            // load fails.
            owner.pageNumbers[tab]++;
            owner.loadData(owner.categories[tab], owner.pageNumbers[tab], owner.handler, 2);
        }
    }

    static class CareListTitleClickListener implements View.OnClickListener {
        private final CareList owner;

        CareListTitleClickListener(CareList owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Tapping the title closes this screen.
            owner.finish();
        }
    }

    /** 栏目按钮: 切到它的栏目 */
    static class CareListTabClickListener implements View.OnClickListener {
        private final CareList owner;
        private final int index;

        CareListTabClickListener(CareList owner, int index) {
            this.owner = owner;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            owner.selectTab(index);
        }
    }

    /**
     * These four subclasses only fix the tab index, 0 to 3, for the matching radio button.
     */
    static class CareListTab1ClickListener extends CareListTabClickListener {
        CareListTab1ClickListener(CareList owner) {
            super(owner, 0);
        }
    }

    static class CareListTab2ClickListener extends CareListTabClickListener {
        CareListTab2ClickListener(CareList owner) {
            super(owner, 1);
        }
    }

    static class CareListTab3ClickListener extends CareListTabClickListener {
        CareListTab3ClickListener(CareList owner) {
            super(owner, 2);
        }
    }

    static class CareListTab4ClickListener extends CareListTabClickListener {
        CareListTab4ClickListener(CareList owner) {
            super(owner, 3);
        }
    }

    /** 点文章: 在网页中打开它 */
    static class CareListItemClickListener implements AdapterView.OnItemClickListener {
        private final CareList owner;

        CareListItemClickListener(CareList owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The article's "title" and "url" values are passed to WebBrowser as the "title" and
            // "http" extras.
            Doc doc = (Doc) parent.getItemAtPosition(position);
            if (doc != null) {
                owner.startActivity(new Intent(owner, WebBrowser.class).putExtra("title", doc.get("title"))
                        .putExtra("http", doc.get("url")));
            }
        }
    }

    static class CareListItemLongClickListener implements AdapterView.OnItemLongClickListener {
        CareListItemLongClickListener(CareList owner) {
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so nothing else responds to it.
            return true;
        }
    }
}

