/*
 * Shows a vertical RecyclerView inside a SwipeRefreshLayout and requests data as soon as the
 * widgets are bound. Each load builds a new InsurancePresenter, and its answer arrives in
 * onSuccess. onSuccess either shows the empty layout or hands the single returned bean to the
 * adapter. A pull-to-refresh schedules another load two seconds later on refreshHandler, which
 * onDestroy empties. Glide image requests pause while the list scrolls and resume when it settles.
 */
package com.zc.molihealth.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.InsuranceAdapter;
import com.zc.molihealth.ui.bean.MolilnsuranceBean;
import com.zc.molihealth.ui.presenter.InsurancePresenter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's insurance. InsurancePresenter delivers the result back through the BaseCallback
 * methods below.
 */
public class MoliMyInsurance extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener,BaseCallback{
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeContainer;
    @BindView(id = R.id.recyclerView)
    private RecyclerView recyclerView;
    @BindView(id = R.id.empty_layout)
    private EmptyLayout emptyLayout;
    private InsuranceAdapter adapter;
    /**
     * Tied to the thread that builds the activity, so the delayed refresh runs where views may be
     * touched.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_lnsurance);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        titleText.setText("我的保险");
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        swipeContainer.setOnRefreshListener(this);

        final GridSpaceItemDecoration itemDecoration = new GridSpaceItemDecoration(this, manager.getOrientation(),
                getResources().getDimension(R.dimen.base1dp), getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(itemDecoration);


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled can also fire while the list is idle, for instance after a layout
                // pass, so requests are resumed here too.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(aty).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });
        // Called last so the list and its listeners are ready before any answer arrives.
        loadInsuranceData();
    }

    private void loadInsuranceData(){
        InsurancePresenter presenter=new InsurancePresenter(aty,this);
        presenter.loadMyInsurance();
    }


    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops a refresh still waiting out its delay, so no load starts after the activity is
        // destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared right after the request is issued, not when its answer arrives.
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInsuranceData();
                swipeContainer.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int errorId, String errorInfo, String errorMessage) {
        // Only the short error text is shown; the code and the detailed message go unused.
        ViewInject.toast(aty,errorInfo);
    }

    @Override
    public void onSuccess(Object object) {
        if(object instanceof MolilnsuranceBean){
            // A bean with a null tittle1 counts as no insurance and shows the empty-state message.
            if(((MolilnsuranceBean) object).getTittle1()==null){
                emptyLayout.setErrorType(EmptyLayout.NODATA);
                emptyLayout.setErrorMessage("亲，还没有你的保险，快去首页订购吧！");
                return;
            }else{
                emptyLayout.dismiss();
                // The presenter answers with one bean, so the list holds one item: bean b becomes
                // [b].
                List<MolilnsuranceBean> list=new ArrayList<MolilnsuranceBean>();
                list.add((MolilnsuranceBean)object);
                if (null != list && list.size() > 0) {
                    // The first result installs the adapter; later refreshes swap its data through
                    // setNewData.
                    if (null == adapter) {
                        adapter = new InsuranceAdapter(aty, list);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setNewData(list);
                    }
                }
            }
        }
    }
}
