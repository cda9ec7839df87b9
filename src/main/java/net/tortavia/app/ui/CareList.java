package net.tortavia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.util.ToastUtils;

/**
 * News list with four tabs. Tab i uses docLists[i], adapters[i], refreshListViews[i],
 * pageNumbers[i], loaded[i] and categories[i], so all these arrays must keep the same length and
 * order.
 */
public class CareList extends BaseActivity {
    
    private RadioButton tabRadio1, tabRadio2, tabRadio3, tabRadio4;
    List<Doc>[] docLists = new List[4];
    
    net.velsaro.app.adapter.DocListAdapter[] adapters = new net.velsaro.app.adapter.DocListAdapter[4];
    private ListView[] listViews = new ListView[4];
    PullToRefreshListView[] refreshListViews = new PullToRefreshListView[4];
    Handler handler = null;
    int[] offsets = {0, 0, 0, 0};
    int[] pageNumbers = {(1), (1), (1), (1)};
    String[] categories = {"careoldman", "carewoman", "careman", "carechild"};
    private TextView titleView;
    int currentTab = 0;
    
    LinearLayout[] tabLayouts = new LinearLayout[4];
    /**
     * Marks tabs whose first page has been requested, so switching back to a tab does not load it
     * again.
     */
    boolean[] loaded = {false, false, false, false};
    AppContext appContext;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carelist);
        // Order matters. initData must fill docLists before initViews builds adapters on them, and
        // loadFirstTab creates the handler that selectTab later passes to loadData.
        initData();
        initViews();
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
        this.loadData(categories[currentTab], pageNumbers[currentTab], handler, (1));
        // The flag is set as soon as the thread starts, not when the load succeeds, so a failed
        // first load is not retried by switching tabs.
        loaded[currentTab] = true;
    }
    
    private void initListView(int index) {
        refreshListViews[index] = new PullToRefreshListView(this);
        // The tag carries the tab index, because the refresh listener is given only the activity.
        refreshListViews[index].setTag(index);
        refreshListViews[index].setPullLoadEnabled(false);
        // Pull-up loading is off; more pages load by scrolling to the end instead.
        refreshListViews[index].setScrollLoadEnabled(true);
        refreshListViews[index].setOnRefreshListener(new CareListRefreshListener(this)); //刷新监听
        // Weight 1 with MATCH_PARENT makes the list fill its tab layout.
        LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        refreshListViews[index].setLayoutParams(lp);
        tabLayouts[index].addView(refreshListViews[index]);
        listViews[index] = refreshListViews[index].getRefreshableView();
        adapters[index] = new net.velsaro.app.adapter.DocListAdapter(this, docLists[index], R.layout.guanai_list_item);
        listViews[index].setAdapter(adapters[index]);
        listViews[index].setOnItemClickListener(new CareListItemClickListener(this));
        listViews[index].setOnItemLongClickListener(new CareListItemLongClickListener(this));
    }
    
    /**
     * Only 0 to 3 are accepted. Any other index is ignored, and currentTab and visibility stay
     * unchanged.
     */
    final void selectTab(int index) {
        int tabValue = index;
        ToastUtils.log("index", "setCurPoint" + tabValue);
        if (tabValue == 0 || tabValue == 1 || tabValue == 2 || tabValue == 3) {
            currentTab = tabValue;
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
        new CareListLoadThread(this, action, pageNumber, tab, handler).start();
    }
    
    /**
     * Labels only the view of currentTab, so it must run while currentTab still names the tab that
     * was refreshed.
     */
    final void updateLastUpdated() { //更新刷新时间
        String upTime = formatTime(System.currentTimeMillis());
        refreshListViews[currentTab].setLastUpdatedLabel(upTime);
    }
    
    private String formatTime(long time) {
        // A time of 0 gives an empty label instead of a date.
        return (0 == time ? "" : dateFormat.format(new Date(time)));
    }
}
