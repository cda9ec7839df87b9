/*
 * Loads the user's list of history reports by sending the stored user to BaseUserTypePresenter
 * with type 9, and shows the reports in a RecyclerView with pull-to-refresh. initWidget sets up
 * the list and starts the first load. The result comes back through the BaseCallback methods:
 * onSuccess passes the report list to showReports, and showErrorInfo shows the adapter's empty
 * view with the error message. Scrolling pauses Glide image requests while the list moves and
 * resumes them when it stops.
 */
package com.zc.molihealth.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.HealthHistoryReportAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliHistoryReportListBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.BaseUserTypePresenter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MoliHealthHistoryReport extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, BaseCallback {

    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout refreshLayout;
    @BindView(id = R.id.recyclerView)
    private RecyclerView recyclerView;
    private User user;
    private MoliHistoryReportListBean reportListBean;
    private HealthHistoryReportAdapter adapter;
    private BaseUser baseUser;
    private TextView emptyInfoView;
    /**
     * Keeps the last report list received, so showEmptyView can build an adapter from it if none
     * exists yet.
     */
    private List<MoliHistoryReportListBean.DataBean> reportList;


    @Override
    public void setRootView() {
        setContentView(R.layout.aty_person_attention);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        titleText.setText("历史");
    }

    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);
        baseUser = new BaseUser();
        baseUser.setUserid(user.getUserid());
        baseUser.setSign(user.getSign());
    }

    @Override
    public void initWidget() {
        super.initWidget();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        refreshLayout.setOnRefreshListener(this);
        GridSpaceItemDecoration decoration = new
                GridSpaceItemDecoration(this, manager.getOrientation(),
                getResources().getDimension(R.dimen.base1dp), getResources().getColor(R.color.line_long_one));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Resumes image loading if a scroll callback arrives while the list is already
                // idle, in addition to the state-change handling below.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(aty).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != 0) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });
        loadReports();
    }

    private void loadReports() {
        BaseUserTypePresenter loader = new BaseUserTypePresenter(aty, this);
        loader.saveUserWithType(baseUser, 9);
    }

    private void showReports(List<MoliHistoryReportListBean.DataBean> lists) {
        // A null or empty list clears the adapter's previous data and shows the empty view.
        if (lists != null && lists.size() > 0) {
            if (adapter == null) {
                adapter = new HealthHistoryReportAdapter(aty, lists);
                recyclerView.setAdapter(adapter);
            } else {
                // Later results reuse the adapter and replace its data instead of building a new
                // one.
                adapter.setNewData(lists);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter.setNewData(new ArrayList<MoliHistoryReportListBean.DataBean>());
            }
            showEmptyView();
        }

    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void onRefresh() {
        // The reload runs after a 2000 ms delay, and the spinner is cleared once the request is
        // sent rather than when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadReports();
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void showProcess(boolean showProcess) {

    }

    @Override
    public void showErrorInfo(int errCode, String errMsg, String url) {
        // showEmptyView sets the default "no reports" text first, so the error message must be set
        // after it to stay visible.
        showEmptyView();
        emptyInfoView.setText(errMsg);
    }

    @Override
    public void onSuccess(Object object) {
        // Any other reply type is ignored without any message to the user.
        if (object instanceof MoliHistoryReportListBean) {
            reportList = ((MoliHistoryReportListBean) object).getData();
            showReports(reportList);
        }
    }

    private void showEmptyView() {
        View view;
        // On an error before any data, the adapter is built from reportList, which may still be
        // null.
        if (adapter == null) {
            adapter = new HealthHistoryReportAdapter(aty, reportList);
        }
        // A new empty view is inflated on every call. Attaching the adapter again afterwards makes
        // sure the list shows it.
        view = getLayoutInflater().inflate(R.layout.view_empty_for_aty, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(view);
        emptyInfoView = (TextView) view.findViewById(R.id.tv_info);
        emptyInfoView.setText("亲,还没有历史报告数据哦~~");
        recyclerView.setAdapter(adapter);
    }
}
