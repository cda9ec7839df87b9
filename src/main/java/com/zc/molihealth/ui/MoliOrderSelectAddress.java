/*
 * Shows the user's shipping addresses in a paged, pull-to-refresh list and returns the one the
 * user picks to the calling screen. Each page is fetched with
 * CalroviaUserPresenter.fetchData(baseUser, 15). The first item of a page carries the total page
 * count and is dropped before the rest are appended to addressList, which the adapter shares. A
 * long press sends delete request 7 through ShopPresenter, and the row at selectedIndex is removed
 * only when the HttpRequestFlagMessage reply arrives. Pressing back (title or key) returns
 * selectedAddress with result code 1 even when no address was tapped, in which case the extra is
 * null.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.circle.widgets.DividerDecoration;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.widget.slide.AddressSelectAdapter;
import com.zc.molihealth.ui.widget.slide.DividerItemDecoration;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 选项收货地址类
 */
public class MoliOrderSelectAddress extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, CustomBroadcastReceiver.OnIndexListener, BaseCallback {
    /**
     * onRefresh resets paging to this page.
     */
    private static final int INITIAL_PAGE = 1;//初始页码
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;//线性布局
    /**
     * The paging request. Its pages field is rewritten before every fetch.
     */
    private BaseUser baseUser;
    private List<MoliAddressBean> addressList = null;//地址集合
    private AddressSelectAdapter addressAdapter;
    /**
     * Null until an item is tapped or long-pressed.
     */
    private MoliAddressBean selectedAddress = null;//选中的地址
    private CustomBroadcastReceiver broadcastReceiver;
    /**
     * Set on every tap and long press and read by the delete reply. The row removed is whichever
     * index was set last.
     */
    public int selectedIndex = 0;//选中的位置
    /**
     * pageCount is 0 until the first page arrives, and then comes from that page's first item.
     */
    private int pageIndex = 1,pageCount = 0;
    private ShopHttp shopRequest;
    private ShopPresenter shopTask;
    private TextView emptyInfoView;
    private CalroviaUserPresenter userPresenter;
    private LoadingAnimator progressAnimator;
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_order_select_address);
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
    }

    @Override
    public void initData() {
        super.initData();
        User user = UserUtils.getUser(aty);
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
        baseUser.setPages(pageIndex);
        shopRequest = new ShopHttp();
        shopRequest.setSign(user.getSign());
        shopRequest.setUserid(user.getUserid());
        // Broadcasts reach onIndexSuccess. The receiver is unregistered in onDestroy.
        broadcastReceiver = new CustomBroadcastReceiver(aty, this);
        shopTask = new ShopPresenter(aty, this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        ImageView progress = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressAnimator = new LoadingAnimator(progress.getContext(), R.drawable.progress_vehicle_animation, progress);
        layoutManager = new LinearLayoutManager(aty);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(aty.getResources().getColor(R.color.line_long_one)));
        recyclerView.addItemDecoration(new DividerDecoration((int) aty.getResources().getDimension(R.dimen.base1dp), true));
        recyclerView.setRefreshListener(this);
        // Glide image requests pause while the list is moving and resume once scrolling is idle.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                    Glide.with(aty).resumeRequests();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });
        // This list is created before the first load and is the same list the adapter displays.
        addressList = new ArrayList<MoliAddressBean>();
        emptyInfoView = (TextView)recyclerView.getEmptyView().findViewById(R.id.tv_info);
        emptyInfoView.setText("暂无信息,点击_管理_添加收货地址 ");
        loadAddresses();
    }

    private void loadAddresses(){
        showProgress();
        // With a threshold of 1, onMoreAsked fires as the list nears its end.
        recyclerView.setupMoreListener(this, 1);
        // A new presenter is created on every load. onMoreAsked uses whichever instance was
        // created last.
        userPresenter = new CalroviaUserPresenter(aty,this);
        userPresenter.fetchData(baseUser,15);
    }
    private void setAdapterListener(){
        // Called after every non-empty page, so the same kind of listener is set again on the same
        // adapter.
        addressAdapter.setOnItemClickListener(new AddressSelectAdapter.OnAddressClickListener() {
            @Override
            public void onItemClick(View v, String position, boolean isLongPressed) {
                // The adapter passes the position as a string, and it is parsed back to an index
                // into addressList.
                int selectedIndex = Integer.parseInt(position);
                MoliOrderSelectAddress.this.selectedIndex = selectedIndex;
                selectedAddress = addressList.get(selectedIndex);
                if(isLongPressed){
                    //长按事件,需要删除地址
                    if(addressList.size() > 0){
                        // Only the delete request is sent here. The list is left unchanged until
                        // the server confirms in onSuccess.
                        shopRequest.setId(addressList.get(selectedIndex).getId());
                        shopTask.postShopRequest(shopRequest, 7);
                    }
                }else{
                    //执行返回结果
                    returnSelectedAddress();
                }
            }
        });
    }
    /**
     * Result code 1 with the "address" extra. The extra is null if the user never tapped an item.
     */
    private void returnSelectedAddress(){
        Intent intent = new Intent();
        intent.putExtra("address",selectedAddress);
        aty.setResult(1, intent);
        finish();
    }
    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        // The "manage" menu opens the address management screen. Changes made there can come back
        // through the refresh broadcast.
        showActivity(aty,MoliPersonGoodsAddress.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastReceiver.unregister();
    }
    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("选择收货地址");
        menuImage.setVisibility(View.GONE);
        menuText.setText("管理");
        menuText.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onBack() {
        super.onBack();
        returnSelectedAddress();
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only the first back press, with a repeat count of 0, returns the selection. Repeated key
        // events go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            returnSelectedAddress();
            finish();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    @Override
    public void showProcess(boolean shouldShow) {

    }

    @Override
    public void showErrorInfo(int errorType, String errorCode, String errorInfo) {
        // Swaps the list for the empty view, showing the no-network image and the errorCode text.
        // Tapping the image reruns onRefresh.
        if(recyclerView.getEmptyView() != null){
            hideProgress();
            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.getRecyclerView().setVisibility(View.GONE);
            ImageView emptyView = (ImageView)recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            TextView emptyInfoView = (TextView)recyclerView.getEmptyView().findViewById(R.id.tv_info);
            emptyView.setImageResource(R.mipmap.pic_nonetwork);
            emptyInfoView.setText(errorCode);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoliOrderSelectAddress.this.onRefresh();
                }
            });
        }
        // If the progress view is still visible, an adapter over the current list is attached so
        // the list is not left without one.
        if(recyclerView.getProgressView().isShown()){
            if(addressAdapter == null){
                addressAdapter = new AddressSelectAdapter(aty, addressList);
                recyclerView.setAdapter(addressAdapter);
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        hideProgress();
        if(obj instanceof List){
            List<MoliAddressBean> moreAddresses = (List<MoliAddressBean>)obj;
            if(moreAddresses != null && moreAddresses.size() > 0){
                // For example, a reply of [header, A, B] with a header page size of 3 sets
                // pageCount to 3. The header is removed and A and B are appended.
                pageCount = moreAddresses.get(0).getPagesize();
                moreAddresses.remove(0);
                addressList.addAll(moreAddresses);
                if (addressAdapter == null) {
                    addressAdapter = new AddressSelectAdapter(aty, addressList);
                    recyclerView.setAdapter(addressAdapter);
                }else{
                    // The full shared list is handed back to the adapter before the refresh
                    // notice.
                    addressAdapter.setAddresses(addressList);
                    addressAdapter.notifyDataSetChanged();
                }
                setAdapterListener();
            }
            // Once the last page has loaded (pageIndex 3 of pageCount 3), the "more" spinner is
            // hidden and onMoreAsked stops fetching.
            if(pageIndex >= pageCount){
                recyclerView.hideMoreProgress();
            }
        }else if(obj instanceof HttpRequestFlagMessage){
            if(addressList != null && addressList.size() > 0) {
                //从列表中删除数据
                addressList.remove(selectedIndex);
                addressAdapter.notifyItemRangeRemoved(selectedIndex, 1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MoliOrderSelectAddress.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addressAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
                // An emptied list is handed to the adapter again so it redraws with no rows.
                if (addressList.size() <= 0) {
                    addressAdapter.setAddresses(addressList);
                    addressAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void showProgress(){
        // Starts the animation only when it is not already running, so repeated loads do not
        // restart it.
        if(progressAnimator != null && !progressAnimator.isRunning()){
            progressAnimator.start(new Runnable() {
                @Override
                public void run() {
                }
            },null);
        }
    }
    private void hideProgress(){
        if(progressAnimator != null && progressAnimator.isRunning()){
            progressAnimator.stop(false);
        }
    }
    @Override
    public void onIndexSuccess(Intent intent) {
        int broadCode = intent.getIntExtra("action", 0);
        switch (broadCode) {
            // Action 131089 reloads the list from the first page.
            case 131089:
                onRefresh();
                break;
        }
    }

    @Override
    public void onMoreAsked(int maxItemsPerPage, int numberOfItems, int numberBeforeMore) {
        // Waits 2 seconds, then fetches only if pages remain. With pageIndex 2 and pageCount 2,
        // nothing is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pageIndex < pageCount){
                    pageIndex++;
                    baseUser.setPages(pageIndex);
                    userPresenter.fetchData(baseUser,15);
                }
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        // After a 2-second delay, this resets to page 1, clears the shared list and tells the
        // adapter, then reloads and stops the refresh spinner. The spinner stops before the new
        // data arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = INITIAL_PAGE;
                baseUser.setPages(pageIndex);
                addressList.clear();
                if(addressAdapter != null){
                    addressAdapter.notifyDataSetChanged();
                }
                loadAddresses();
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }
}
