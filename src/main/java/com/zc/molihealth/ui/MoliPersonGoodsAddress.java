/*
 * Shows the signed-in user's shipping addresses as a paged list and lets the user add, edit,
 * delete or set a default address. loadData asks CalroviaUserPresenter for pages of addresses with
 * request code 15, and each page comes back through the BaseCallback method onSuccess, which
 * appends it to addressList. Delete (code 7) and set-default (code 6) go through ShopPresenter.
 * Their results send a broadcast with action 131089, which onIndexSuccess receives and turns into
 * a delayed full reload through onRefresh. The fields page, pageCount, addressList and
 * selectedPosition are shared across these callbacks.
 */
package com.zc.molihealth.ui;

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
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.ui.adapter.AddressAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MoliPersonGoodsAddress extends TitleBarActivity implements
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        CustomBroadcastReceiver.OnIndexListener, AddressAdapter.AddressActionListener, BaseCallback {

    private AddressAdapter adapter = null;

    private BaseUser user;

    /**
     * Index of the row whose delete request was sent last; onSuccess removes that index from
     * addressList when an HttpRequestFlagMessage result arrives.
     */
    private int selectedPosition = 0;

    /**
     * Loading
     */
    private LoadingAnimator progressAnimator;

    /**
     * Page most recently requested, starting at 1; onRefresh resets it and onMoreAsked advances
     * it.
     */
    private int page = 1;

    /**
     * Number of pages reported by the server, read from the first element of each returned list;
     * stays 0 until a page arrives, so onMoreAsked fetches nothing before then.
     */
    private int pageCount = 0;

    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView superRecyclerView;

    /**
     * Accumulates every loaded page, and the adapter is built over this same list, so clearing it
     * empties the shown rows.
     */
    private List<MoliAddressBean> addressList;

    private CustomBroadcastReceiver receiver;

    private TextView emptyText;

    private CalroviaUserPresenter dataLoader;

    private ShopPresenter addressPresenter;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_person_goods_adress);
    }

    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("我的收货地址");
        menuText.setVisibility(View.GONE);
        menuImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        Intent intent = new Intent(aty, MoliAddGoodsAddress.class);
        // Both extras are passed as strings; data_type "0" here differs from the "1" that
        // onAddressEdit sends.
        intent.putExtra("position", "0");
        intent.putExtra("data_type", "0");
        aty.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // Only sign and userid are copied into the BaseUser sent with each request; the page
        // number is added later through setPages.
        User user = UserUtils.getUser(aty);
        this.user = new BaseUser();
        this.user.setSign(user.getSign());
        this.user.setUserid(user.getUserid());

        addressPresenter = new ShopPresenter(aty, this);

        receiver = new CustomBroadcastReceiver(aty, this);

        addressList = new ArrayList<>();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        ImageView progressbar = (ImageView)superRecyclerView.getProgressView().findViewById(R.id.pb_progress);

        progressAnimator = new LoadingAnimator(progressbar.getContext(), R.drawable.progress_vehicle_animation, progressbar);

        LinearLayoutManager manager = new LinearLayoutManager(this);

        manager.setOrientation(LinearLayoutManager.VERTICAL);
        superRecyclerView.setLayoutManager(manager);
        GridSpaceItemDecoration spaceItemDecoration = new GridSpaceItemDecoration(this, manager.getOrientation(),
                getResources().getDimension(R.dimen.base2dp),
                getResources().getColor(R.color.line_long_one));
        superRecyclerView.addItemDecoration(spaceItemDecoration);

        superRecyclerView.setRefreshListener(this);

        superRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Resumes Glide loads when a scroll callback arrives while the list is already
                // idle.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                    Glide.with(aty).resumeRequests();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Pauses image requests while the list is dragged or flung and resumes them once
                // it settles.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });

        emptyText = (TextView) superRecyclerView.getEmptyView().findViewById(R.id.tv_info);
        emptyText.setText("暂无信息,点击  +  添加收货地址 ");

        loadData();
    }

    private void loadData() {
        showLoading();

        // The more-listener is installed with a threshold of 1 on every load, so it is active
        // again after a refresh.
        superRecyclerView.setupMoreListener(this, 1);

        // A new presenter is created on each load, and onMoreAsked calls whichever one was stored
        // last, so loadData must run before any more-request.
        dataLoader = new CalroviaUserPresenter(aty, this);
        dataLoader.fetchData(user, 15);
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        receiver.unregister();
    }

    @Override
    public void showProcess(boolean loading) {

    }

    @Override
    public void showErrorInfo(int http_flag, String message, String error) {
        // On failure the empty view shows a no-network image with the server message, and tapping
        // the image starts a refresh.
        if (superRecyclerView.getEmptyView() != null) {

            hideLoading();

            superRecyclerView.getProgressView().setVisibility(View.GONE);
            superRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
            superRecyclerView.getRecyclerView().setVisibility(View.GONE);

            ImageView imageButton = (ImageView) superRecyclerView.getEmptyView().findViewById(R.id.iv_empty);

            TextView textView = (TextView) superRecyclerView.getEmptyView().findViewById(R.id.tv_info);

            imageButton.setImageResource(R.mipmap.pic_nonetwork);

            textView.setText(message);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }

        // Attaches an adapter over the (possibly empty) list only if the progress view is still
        // shown and none exists yet.
        if (superRecyclerView.getProgressView().isShown() && adapter == null) {
            adapter = new AddressAdapter(aty, addressList, this);
            superRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSuccess(Object result) {

        hideLoading();

        if (result instanceof List) {
            // The first element carries paging data, not an address: its page count is read and
            // then it is removed. For example, 11 returned items add 10 rows.
            List<MoliAddressBean> list = (List<MoliAddressBean>) result;

            if (list != null && list.size() > 0) {

                MoliAddressBean address = list.get(0);
                pageCount = address.getPagesize();
                list.remove(0);
                addressList.addAll(list);

                if (adapter == null) {
                    adapter = new AddressAdapter(aty, addressList, this);
                    superRecyclerView.setAdapter(adapter);
                } else {
                    adapter.setNewData(addressList);
                    adapter.notifyDataSetChanged();
                }
            }

            // When the last page is reached (for example page 2 of pageCount 2), the more-progress
            // footer is hidden.
            if (page >= pageCount) {
                superRecyclerView.hideMoreProgress();
            }
        } else if (result instanceof HttpRequestMessage) {

            // Any HttpRequestMessage result only triggers the refresh broadcast, and the list is
            // reloaded when it comes back through onIndexSuccess.
            sendRefreshBroadcast();

        } else if (result instanceof HttpRequestFlagMessage) {

            // Removes the row at selectedPosition right away and shows the empty view if it was
            // the last one; the broadcast still causes a full reload two seconds later.
            sendRefreshBroadcast();
            if (addressList != null && addressList.size() > 0) {
                addressList.remove(selectedPosition);
                adapter.setNewData(addressList);
                adapter.notifyDataSetChanged();

                if (addressList.size() <= 0) {
                    superRecyclerView.getEmptyView().setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Action code 131089 is the value onIndexSuccess matches to start a refresh.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ACTION_INDEX_SUCCESS");
        intent.putExtra("action", 131089);
        sendBroadcast(intent);
    }

    /**
     * Starts the animation only if it is not already running, so repeated loads don't restart it.
     */
    private void showLoading() {
        if (progressAnimator != null && !progressAnimator.isShowing()) {
            progressAnimator.show(new Runnable() {
                @Override
                public void run() {

                }
            }, null);
        }
    }

    private void hideLoading() {
        if (progressAnimator != null && progressAnimator.isShowing())
            progressAnimator.dismiss(false);
    }

    @Override
    public void onAddressDelete(ShopHttp shopHttp, int position) {
        // Sends request code 7 for the chosen address and stores its position for the row removal
        // in onSuccess.
        addressPresenter.postShopRequest(shopHttp, 7);
        selectedPosition = position;
    }

    @Override
    public void onAddressEdit(ShopHttp shopHttp, int position) {
        Intent intent = new Intent(aty, MoliAddGoodsAddress.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userShop", shopHttp);
        intent.putExtras(bundle);
        // Passes the selected address as a Serializable under "userShop", with data_type "1"
        // instead of the "0" used when adding.
        intent.putExtra("data_type", "1");
        startActivity(intent);
    }

    @Override
    public void onAddressSetDefault(ShopHttp shopHttp, int position) {
        // Request code 6; the result arrives in onSuccess and triggers the refresh broadcast.
        addressPresenter.postShopRequest(shopHttp, 6);
    }

    @Override
    public void onIndexSuccess(Intent intent) {
        // Only action 131089 reloads; an intent without the extra reads as 0 and is ignored.
        switch (intent.getIntExtra("action", 0)) {
            case 131089:
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay, resets to page 1, clears the rows, reloads, and stops the swipe
        // indicator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                user.setPages(page);
                addressList.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadData();
                superRecyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onMoreAsked(int maxLastVisiblePosition, int dy, int lastVisibleItemPosition) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetches the next page only while more remain; for example, page 1 of pageCount 3
                // becomes a request for page 2.
                if (page < pageCount) {
                    page++;
                    user.setPages(page);
                    dataLoader.fetchData(user, 15);
                }
            }
        }, 2000);
    }
}
