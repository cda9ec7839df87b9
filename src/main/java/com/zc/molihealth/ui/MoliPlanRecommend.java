/*
 * Shows plans recommended for a user. The user info, blood-pressure index and diabetes type come
 * from the starting Intent and are sent to HealthPlanPresenter.loadCustomPlan when the widgets are
 * ready. The presenter answers through onDataLoaded: position 0 is the list, position 1 is the id
 * of a plan that was added, and position 2 is an add with no list change. For position 1, the
 * matching rows are marked and a timed toast is shown. When that toast closes, MoliPlanDetails
 * opens for the added plan. Tapping a row opens the same details screen with request code 7.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.PlanCustomAdapter;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.presenter.HealthPlanPresenter;
import com.zc.molihealth.ui.customview.FullyLinearLayoutManager;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.view.DataCallback;
import com.zc.molihealth.ui.dialog.TimedToast;

import java.util.List;

/**
 * 功能：  推荐计划界面
 */
public class MoliPlanRecommend extends TitleBarActivity
        implements SwipeRefreshLayout.OnRefreshListener, DataCallback {

    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeRefresh;
    @BindView(id = R.id.recyclerView)
    private RecyclerView recyclerView;

    //数据
    private List<MoliPlanBean> planList;

    private PlanCustomAdapter adapter;

    private HealthPlanPresenter presenter;

    /**
     * These three values come from the starting Intent in initData and are used only for the
     * loadCustomPlan request.
     */
    private UserBasicInfo userInfo = null;
    private int bpIndex;
    private int diabetesType;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_plan_recommend);
    }

    @Override
    protected void onBack() {
        // Closes the screen without setting a result.
        super.onBack();
        finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        backImage.setImageResource(R.mipmap.icon_btn_back);
        menuText.setVisibility(View.GONE);
        menuImage.setVisibility(View.GONE);
        titleText.setText("推荐计划");
        shareText.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("健康计划");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("健康计划");
        MobclickAgent.onResume(this);
    }

    @Override
    public void initData() {
        super.initData();
        // Missing extras leave userInfo null and the two ints at 0; they are still sent unchanged
        // to loadCustomPlan.
        userInfo = (UserBasicInfo) getIntent().getSerializableExtra("basinfo");
        bpIndex = getIntent().getIntExtra("bp_index", 0);
        diabetesType = getIntent().getIntExtra("diabetes", 0);
        presenter = new HealthPlanPresenter(aty, this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        //线性现实布局管理器
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //下拉刷新
        swipeRefresh.setOnRefreshListener(this);

        //添加分割线
        GridSpaceItemDecoration decoration =
                new GridSpaceItemDecoration(
                        this,
                        layoutManager.getOrientation(),
                        getResources().getDimension(R.dimen.base2dp),
                        getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(decoration);
        // Image loading through Glide is paused while the list moves and resumed when it becomes
        // idle, the same as on the plan index screen.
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
                if (newState != 0) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });
        // The adapter starts empty; onDataLoaded position 0 supplies the list.
        adapter = new PlanCustomAdapter(null, presenter);
        adapter.openLoadAnimation();
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // planList is the list passed to setNewData, so adapter positions index it
                // directly. It is null until the first list arrives.
                int plan_id = planList.get(position).getPlan_id();
                Intent intent = new Intent(aty, MoliPlanDetails.class);
                intent.putExtra("plan_Id", String.valueOf(plan_id));
                aty.startActivityForResult(intent, 7);
            }
        });
        recyclerView.setAdapter(adapter);
        // Loading starts after setAdapter, because onDataLoaded writes to the adapter.
        presenter.loadCustomPlan(userInfo, bpIndex, diabetesType);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh does not reload data; it only stops the spinner after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //更新完毕
                swipeRefresh.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void showProcess(boolean loading) {

    }

    @Override
    public void showErrorInfo(int code, String msg, String during) {
        // Only msg is shown; the code and during arguments are ignored.
        ViewInject.toast(aty, msg);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataLoaded(int position, Object data) {
        // Position 0 replaces the shown recommendations with the loaded list and keeps it for item
        // clicks.
        if (position == 0) {
            this.planList = (List<MoliPlanBean>) data;
            adapter.setNewData(planList);
        } else if (position == 1) {
            List<MoliPlanBean> planBeans = adapter.getData();
            // Declared final so that the toast's dismiss listener can capture it.
            final int planId = Integer.parseInt((String) data);
            for (MoliPlanBean planBean : planBeans) {
                if (planBean.getPlan_id() == planId) {
                    planBean.setTask_state("2");
                }
            }
            adapter.notifyDataSetChanged();
            final TimedToast.ToastBuilder toastBuilder = new TimedToast.ToastBuilder(aty);
            toastBuilder.setMessage("该方案已添加到首页");
            TimedToast toast = toastBuilder.create();
            toast.setCanceledOnTouchOutside(false);
            // After the toast closes, MoliPlanDetails opens for the same id through skipActivity
            // rather than startActivityForResult.
            toast.setDismissListener(new TimedToast.DismissListener() {
                @Override
                public void onDismiss() {
                    Intent intent = new Intent(aty, MoliPlanDetails.class);
                    intent.putExtra("plan_Id", String.valueOf(planId));
                    skipActivity(aty, intent);
                }
            });
            toast.show();
        } else if (position == 2) {
            final TimedToast.ToastBuilder toastBuilder = new TimedToast.ToastBuilder(aty);
            toastBuilder.setMessage("该方案已添加到首页");
            TimedToast toast = toastBuilder.create();
            toast.setCanceledOnTouchOutside(false);
            toast.show();
        }
    }
}
