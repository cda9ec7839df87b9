/*
 * Shows the user's health plans in a list and a push-notification on/off switch in a popup under
 * the title bar. initData creates the plan and push presenters, and initWidget builds the popup,
 * list and adapter before asking both presenters to load. Results come back through onDataLoaded
 * (the plan list, or a plan that was added) and onSuccess (the stored push code, or a message
 * after saving). The isChecked and check fields hold the last known switch state, so a user toggle
 * is saved only when it differs from that state. Tapping a plan opens MoliPlanDetails with request
 * code 7, and an OK result from it reloads the list.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.PlanCustomAdapter;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.presenter.PushSettingsCallback;
import com.zc.molihealth.ui.presenter.PushSettingsPresenter;
import com.zc.molihealth.ui.presenter.HealthPlanCallback;
import com.zc.molihealth.ui.presenter.HealthPlanPresenter;
import com.zc.molihealth.ui.customview.FullyLinearLayoutManager;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.view.DataCallback;
import com.zc.molihealth.ui.view.DebouncedClickListener;
import com.zc.molihealth.ui.dialog.TimedToast;
import com.zc.molihealth.utils.MoliUtils;

import java.util.List;

/**
 * 功能：  计划主页
 */
public class MoliPlanIndex extends TitleBarActivity
        implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener,
        BaseCallback, DataCallback {

    /**
     * Views are filled in by the framework's BindView injection from the ids in aty_plan_index.
     */
    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeRefresh;
    @BindView(id = R.id.recyclerView)
    private RecyclerView recyclerView;
    @BindView(id = R.id.sl_custom)
    private ScrollView scrollView;
    @BindView(id = R.id.bt_custom_plan)
    private Button customPlanButton;

    //数据
    private List<MoliPlanBean> planList = null;

    /**
     * Created in initWidget with planList, which is still null then; plans arrive later through
     * setNewData in onDataLoaded.
     */
    private PlanCustomAdapter adapter;

    private HealthPlanCallback planPresenter;
    //消息推送的开关操作
    private PushSettingsCallback messagePresenter;

    //推送开关
    private ToggleButton swMessage;
    /**
     * Switch state last applied from the presenter or by the user. onCheckedChanged compares
     * against it, so setChecked calls made in onSuccess do not trigger another save.
     */
    private boolean isChecked;
    /**
     * Push setting code: 0 means the switch is on, 1 means off. This is the value passed to
     * messagePresenter.savePushFlag.
     */
    private int check = 0;

    //PopupWindow
    private PopupWindow messagePop;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_plan_index);
    }

    /**
     * Back from the title bar and the hardware back key both finish with RESULT_OK and an empty
     * Intent.
     */
    @Override
    protected void onBack() {
        super.onBack();
        // The caller always sees this screen close with success.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // Opens the push switch popup; the settings icon set in onStart is the menu image.
        showMessagePopup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        backImage.setImageResource(R.mipmap.icon_btn_back);
        menuImage.setImageResource(R.mipmap.icon_btn_plan_setting);
        menuText.setVisibility(View.GONE);
        titleText.setText("健康计划");
        menuText.setText("历史");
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
        // aty is passed as the context and this as the callback, so both presenters report back to
        // the methods below.
        planPresenter = new HealthPlanPresenter(aty, this);
        // The push presenter gets this screen as its callback; onSuccess receives both the loaded
        // push code and the save result message.
        messagePresenter = new PushSettingsPresenter(aty, this, 2);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Creates swMessage. This must run before messagePresenter.loadPushSettings below, because
        // onSuccess writes to the switch.
        initMessagePop();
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
        // Image loading through Glide is paused while the list is dragged or settling and resumed
        // once it is idle, which cuts work during fast scrolls.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll state of 0 is SCROLL_STATE_IDLE, so a scroll event that arrives after
                // motion has stopped resumes image requests.
                if (recyclerView.getScrollState() == 0)
                    Glide.with(aty).resumeRequests();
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

        adapter = new PlanCustomAdapter(planList, planPresenter);
        adapter.openLoadAnimation();
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes planList, which is the same list handed to the adapter in
                // onDataLoaded, so the row and the bean match. If no list has loaded yet, planList
                // is null.
                int plan_id = planList.get(position).getPlan_id();
                Intent intent = new Intent(aty, MoliPlanDetails.class);
                intent.putExtra("plan_Id", String.valueOf(plan_id));
                // Request code 7 is matched in onActivityResult to reload the list when the
                // details screen returns OK.
                aty.startActivityForResult(intent, 7);
            }
        });

        recyclerView.setAdapter(adapter);
        // Both loads start after the adapter and swMessage exist, because their callbacks write to
        // them.
        planPresenter.loadPlanList();
        messagePresenter.loadPushSettings();
        // DebouncedClickListener filters repeated taps, so a quick double tap opens the
        // customization screen only once.
        customPlanButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                showActivity(aty, MoliPlanCustomized.class);
                Log.e("plan", "onNoDoubleClick: --执行");
            }
        });
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded on pull to refresh; the spinner is simply cleared after 2000 ms.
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
    public void onSuccess(Object data) {
        // An Integer is the stored push code: 0 sets the switch on, and any other value sets it
        // off. isChecked is updated before setChecked so that onCheckedChanged sees no difference
        // and does not save again.
        if (data instanceof Integer) {
            check = (Integer) data;
            isChecked = check == 0;
            swMessage.setChecked(isChecked);
        } else if (data instanceof String) {
            isChecked = check == 0;
            swMessage.setChecked(isChecked);
            ViewInject.toast(aty, (String) data);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDataLoaded(int position, Object data) {
        // Position 0 carries the whole plan list, which replaces the adapter data and the list
        // used for item clicks; the outer ScrollView then returns to the top.
        if (position == 0) {
            this.planList = (List<MoliPlanBean>) data;
            adapter.setNewData(planList);
            scrollView.smoothScrollTo(0, 0);
        } else if (position == 1) {
            List<MoliPlanBean> planBeans = adapter.getData();
            int planId = Integer.parseInt((String) data);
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
            toast.show();
        }
    }

    /**
     * Saves only real changes. If the switch was on (check 0, isChecked true) and the user turns
     * it off, check becomes 1 and savePushFlag(1) is sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != this.isChecked) {
            check = isChecked ? 0 : 1;
            messagePresenter.savePushFlag(check);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the push popup if it is open. Otherwise it finishes with RESULT_OK,
        // like onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (messagePop.isShowing()) {
                messagePop.dismiss();
            } else {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        }
        // Every key returns false, reporting the event as not consumed.
        return false;
    }

    /**
     * Builds the popup once; swMessage is created here and reports changes to this activity.
     */
    private void initMessagePop() {
        LayoutInflater inflater = (LayoutInflater) aty.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //获取自定义布局文件
        View view = inflater.inflate(R.layout.pop_message_switch, null);
        swMessage = (ToggleButton) view.findViewById(R.id.tb_message_switch);
        swMessage.setOnCheckedChangeListener(this);

        // The popup spans the full width, and its height is the base60dp dimension converted to
        // pixels.
        messagePop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.base60dp));
        //设置点击外部可以取消
        messagePop.setOutsideTouchable(true);
        //点击弹出框后点击空白处可取消，注意：该方法需要先调用setOutsideTouchable（true）
        messagePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Dims the window to half opacity while the popup is open. The dismiss listener, set again on
     * each show, restores full opacity.
     */
    private void showMessagePopup() {
        messagePop.showAsDropDown(titleBar);
        MoliUtils.setWindowAlpha(aty, 0.5f);
        messagePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //点击完消失后设置半透明背景消失
                MoliUtils.setWindowAlpha(aty, 1f);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentResult) {
        // Non-OK results return early, so super.onActivityResult is called only for OK results.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 7:
                planPresenter.loadPlanList();
                break;
        }

        super.onActivityResult(requestCode, resultCode, intentResult);
    }
}
