/*
 * Shows the signed-in user's hardware device list in a pull-to-refresh list and opens a
 * binding-details screen for a tapped device. initData builds the request object from the saved
 * user, and initWidget sets up the list and the loading animation and then calls loadDevices. The
 * presenter answers through onSuccess or showErrorInfo, which either fill the list or switch to
 * the empty view. The devices field and the adapter are shared by onSuccess and onActivityResult,
 * where a returned unbind either marks one row unbound in place or reloads the whole list. Glide
 * image loading is paused while the list scrolls and resumed when it stops.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.DeviceListAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliDeviceDetailsBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.presenter.DeviceListPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.widget.slide.DividerItemDecoration;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 硬件管理页面
 */
public class MoliDeviceDetails extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, DeviceListAdapter.ItemClickListener, BaseCallback {

    /**
     * initWidget and showErrorInfo read this view's progress view, empty view and inner
     * RecyclerView, so it must be bound before initWidget runs.
     */
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DeviceListAdapter adapter;
    /**
     * Holds the last device list received in onSuccess. The same list is handed to the adapter,
     * and onActivityResult edits its entries by index.
     */
    private List<MoliDeviceDetailsBean.DevlistBean> devices;
    /**
     * Animation drawn into the list's progress image. It is created in initWidget, so showLoading
     * and hideLoading do nothing while it is still null.
     */
    private LoadingAnimator loader;
    private BaseUser user;
    /**
     * Parameters for the device-list request, built once in initData and reused by every
     * loadDevices call. new_flag is fixed at 1.
     */
    private DataHttp dataHttp;
    private User currentUser;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_health_history_date);
    }

    @Override
    protected void onBack() {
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
        menuImage.setVisibility(View.GONE);
        titleText.setText("硬件管理");
    }

    /**
     * Starts the animation only when it is not already running, so a repeated load does not
     * restart it. The completion callback is empty and the second argument is null.
     */
    private void showLoading(){
        if(loader != null && !loader.isAnimating()) {
            loader.start(new Runnable() {
                @Override
                public void run() {

                }
            },null);
        }
    }

    /**
     * Stops the animation by clearing its animating flag. onSuccess, showErrorInfo and onDestroy
     * all call this to end the spinner that loadDevices started.
     */
    private void hideLoading(){
        if(loader != null && loader.isAnimating()){
            loader.setAnimating(false);
        }
    }

    @Override
    public void initData() {
        super.initData();
        currentUser = UserUtils.loadUser(aty);
        user = new BaseUser();
        // The BaseUser and the DataHttp both get the same userid and sign from the saved user, but
        // loadDevices sends only dataHttp.
        user.setUserid(currentUser.getUserid());
        user.setSign(currentUser.getSign());
        dataHttp = new DataHttp();
        dataHttp.setUserid(currentUser.getUserid());
        dataHttp.setSign(currentUser.getSign());
        dataHttp.setNew_flag(1);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The animator draws into the pb_progress image inside the list's progress view.
        ImageView view = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        loader = new LoadingAnimator(view.getContext(), R.drawable.progress_vehicle_animation, view);
        layoutManager = new LinearLayoutManager(aty);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(aty.getResources().getColor(R.color.line_long_one)));
        recyclerView.setRefreshListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image requests are paused for every non-idle scroll state, such as dragging or
                // settling, and resumed only when the list becomes idle.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(aty).resumeRequests();
                        break;
                    default:
                        Glide.with(aty).pauseRequests();
                        break;
                }
            }
        });
        // The first load happens here, after the list and the animator exist, because loadDevices
        // starts the animator.
        loadDevices();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms on a Handler, then starts a new load and clears the pull-to-refresh
        // indicator at once. The indicator is cleared when the request is sent, not when its
        // answer arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDevices();
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    private void loadDevices(){
        showLoading();
        // A new presenter is created for each load, with this activity as the callback that
        // receives onSuccess or showErrorInfo.
        new DeviceListPresenter(aty,this).loadDeviceList(dataHttp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideLoading();
    }

    @Override
    public void showProcess(boolean showProcess) {

    }

    @Override
    public void showErrorInfo(int errorCode, String errorMsg, String errorAppendMsg) {
        // Acts only when the list has an empty view. It hides the spinner and the inner list, then
        // shows the no-network image with the error text. Tapping the image runs onRefresh, which
        // reloads after the 2 s delay.
        if(recyclerView.getEmptyView() != null){
            hideLoading();
            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.getRecyclerView().setVisibility(View.GONE);
            ImageView emptyImage = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            TextView emptyText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            emptyImage.setImageResource(R.mipmap.pic_nonetwork);
            emptyText.setText(errorMsg);
            emptyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
    }

    @Override
    public void onSuccess(Object object) {
        hideLoading();
        // Handles three kinds of result. A device list replaces the shown data, a server message
        // is shown as a toast, and any other object gives an error toast.
        if(object instanceof MoliDeviceDetailsBean){
            MoliDeviceDetailsBean dbean = (MoliDeviceDetailsBean) object;
            // A null devlist leaves the current list on screen unchanged.
            if(dbean.getDevlist() != null){
                devices = dbean.getDevlist();
                // The adapter is built only on the first successful load, with this activity as
                // its load-more and item-click listener. Later loads just swap in the new data.
                if(adapter == null){
                    adapter = new DeviceListAdapter(aty,devices);
                    adapter.setOnLoadMoreListener(this);
                    adapter.setListener(this);
                    adapter.setNewData(devices);
                    recyclerView.setAdapter(adapter);
                }else{
                    adapter.setNewData(devices);
                }
                adapter.notifyDataSetChanged();
            }
        }else if(object instanceof HttpRequestMessage){
            HttpRequestMessage msg = (HttpRequestMessage) object;
            ViewInject.toast(aty,msg.getMessage());
        }else{
            ViewInject.toast(aty,"对象转换错误");
        }
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public void onItemClick(View view, int clickType, boolean ifLongClick, Object itemContent) {
        // Passes the tapped device's fields to MoliBlueBindDetails with request code 7, which
        // onActivityResult handles. sb_type is parsed as an int for sb_flg, so a non-numeric type
        // throws NumberFormatException here.
        if(itemContent != null && itemContent instanceof MoliDeviceDetailsBean.DevlistBean){
            MoliDeviceDetailsBean.DevlistBean bean = (MoliDeviceDetailsBean.DevlistBean) itemContent;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", bean.getDeviceInfo());
            intent.putExtra("sb_flg",Integer.parseInt(bean.getSb_type()));
            intent.putExtra("bind_flg",bean.getBind_flag());
            intent.putExtra("sb_name",bean.getSb_name());
            intent.putExtra("isBT",bean.getIsBT());
            intent.putExtra("dev_detail",bean.getDev_detail());
            intent.putExtra("dev_info",bean.getDev_info());
            intent.putExtra("product_id",bean.getProduct_id());
            intent.putExtra("deve_id",bean.getDeve_id());
            intent.putExtra("id",bean.getId());
            intent.putExtras(bundle);
            intent.setClass(aty,MoliBlueBindDetails.class);
            startActivityForResult(intent,7);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only RESULT_OK from request 7. When the returned isBT is 1 (a missing extra
        // counts as 0), the first device whose sb_type equals the returned sb_flg is marked
        // unbound. Only that row is redrawn, using the paired devices from CalroviaDeviceManager.
        // Any other isBT reloads the whole list.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 7:
                    // 解绑设备
                    int isBT = data.getIntExtra("isBT",0);
                    if(isBT == 1){
                        String sb_flg = data.getStringExtra("sb_flg");
                        if(devices != null && devices.size() > 0) {
                            // index counts the position of item because the for-each loop has no
                            // counter. For example, a match on the third device gives index 2 and
                            // notifyItemChanged(2).
                            int index = 0;
                            for (MoliDeviceDetailsBean.DevlistBean item : devices) {
                                if (item.getSb_type().equals(sb_flg)) {
                                    // Without an adapter the loop still stops at the match but
                                    // changes nothing.
                                    if (adapter != null) {
                                        devices.get(index).setBind_flag(0);
                                        adapter.setDeviceInfos(CalroviaDeviceManager.peekInstance().getPairedDevices());
                                        adapter.notifyItemChanged(index);
                                    }
                                    break;
                                }
                                index++;
                            }
                        }
                    }else{
                        loadDevices();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page timing pairs onPageStart in onResume with onPageEnd here, using the same
        // page name.
        MobclickAgent.onPageEnd("硬件管理");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("硬件管理");
        MobclickAgent.onResume(this);
    }


}
