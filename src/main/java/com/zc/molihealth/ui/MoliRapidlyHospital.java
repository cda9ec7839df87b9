/*
 * Shows a vertical list of packages for one product type and reloads it on pull-to-refresh.
 * initData reads the product type from the launching intent. initWidget then sets up the list, its
 * divider and image-load throttling, and starts the first load, so it relies on initData having
 * run first. Each load creates an InsurancePresenter that reports back through the BaseCallback
 * methods: results go to onSuccess and failures to showErrorInfo. onPause and onResume report the
 * page to Umeng analytics, using the title text as the page name.
 */
package com.zc.molihealth.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.PackageAdapter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.presenter.InsurancePresenter;
import com.zc.molihealth.ui.view.BaseCallback;

import java.util.List;

public class MoliRapidlyHospital extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener,BaseCallback {
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeRefreshLayout;
    @BindView(id = R.id.recyclerView)
    private RecyclerView recyclerView;
    @BindView(id = R.id.tv_line)
    private TextView tvLine;

    /**
     * Falls back to 3 when the intent has no "product_type" extra; every load passes the current
     * value to the presenter.
     */
    private int productType;
    /**
     * Stays null until the first non-empty result arrives; later results reuse it through
     * setNewData.
     */
    private PackageAdapter adapter;
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_person_attention);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the menu icon stays hidden and the title stays set after
        // returning to the screen.
        menuImage.setVisibility(View.GONE);
        titleText.setText("急速就医");
    }

    @Override
    public void initData() {
        super.initData();
        productType = getIntent().getIntExtra("product_type",3);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        tvLine.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Draws a divider one base1dp thick in white, along the same vertical orientation as the
        // layout manager.
        GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(this, layoutManager.getOrientation(),
                        getResources().getDimension(R.dimen.base1dp), getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(aty).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A state of 0 is SCROLL_STATE_IDLE. Dragging or settling pauses Glide requests
                // and idle resumes them, so images are not fetched while the list is moving.
                if (newState != 0) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });
        loadData();
    }

    private void loadData(){
        // Each load builds a new presenter with this activity as its callback, so results always
        // come back to onSuccess or showErrorInfo.
        InsurancePresenter insurancePresenter = new InsurancePresenter(aty,this);
        insurancePresenter.loadShopList(productType);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms before reloading. The spinner is cleared as soon as the request starts,
        // not when its data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                swipeRefreshLayout.setRefreshing(false);
            }
        },2000);
    }

    @Override
    public void showProcess(boolean isShow) {

    }

    @Override
    public void showErrorInfo(int returnCode, String message, String tag) {
        // Only the message is shown; returnCode and tag are ignored.
        ViewInject.toast(aty, message);
    }

    @Override
    public void onSuccess(Object o) {
        if (o instanceof List) {
            List data = (List) o;
            // An empty or non-list result returns early, so a refresh that yields nothing leaves
            // the current items on screen.
            if (data == null || data.size() <= 0) {
                return;
            }
            if (adapter == null) {
                adapter = new PackageAdapter(aty, data);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setNewData(data);
            }
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        // The page name comes from the title text set in onStart, so onPageEnd here matches
        // onPageStart in onResume.
        MobclickAgent.onPageEnd(titleText.getText().toString());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(titleText.getText().toString());
        MobclickAgent.onResume(this);
    }
}
