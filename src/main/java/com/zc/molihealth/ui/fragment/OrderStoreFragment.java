/*
 * Lists the user's shop orders page by page, filtered by a product type passed through fragment
 * arguments. initData builds a ShopHttp holding the user's sign, userid, page 1 and the type, and
 * creates the orderList that the adapter shares. initWidget sets up the SuperRecyclerView, its
 * empty view with a link into the store, and scroll-based pausing of Glide image loads, then sends
 * the first request. onSuccess appends each page and records the page total. onMoreAsked and
 * onRefresh each wait 2 seconds, then request the next page or start again from page 1.
 */
package com.zc.molihealth.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliPersonOrderCollects;
import com.zc.molihealth.ui.MoliShoppingStore;
import com.zc.molihealth.ui.adapter.HardwareOrderAdapter;
import com.zc.molihealth.ui.bean.MoliPersonOrderStoreBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderStoreFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, BaseCallback {

    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;
    private MoliPersonOrderCollects activity;

    private LinearLayoutManager layoutManager;
    private HardwareOrderAdapter adapter;

    /**
     * page is the last requested page, counted from 1. pageCount is the total from the latest
     * response and stays 0 until one arrives, so onMoreAsked asks for nothing before the first
     * page loads.
     */
    private int page = 1, pageCount = 0;


    private boolean inflated = false;

    /**
     * The same list instance is given to the adapter and to setNewData; refresh clears it in
     * place.
     */
    private List<MoliPersonOrderStoreBean.OrderListBean> orderList = null;

    private ShopHttp shopHttp;
    private TextView emptyText;
    private ShopPresenter shopPresenter;
    private TextView linkText;

    private String type = "";

    /**
     * Passing type through arguments lets it survive when the framework recreates the fragment.
     */
    public static OrderStoreFragment newInstance(String type) {
        OrderStoreFragment oStoreFragment = new OrderStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        oStoreFragment.setArguments(bundle);
        return oStoreFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString returns null when the key is absent, which would replace the default "".
            type = bundle.getString("type");
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be MoliPersonOrderCollects.
        activity = (MoliPersonOrderCollects) getActivity();
        inflated = true;
        return View.inflate(activity, R.layout.fragment_order_store, null);
    }

    @Override
    protected void initData() {
        super.initData();
        User user = UserUtils.getUser(activity);
        shopHttp = new ShopHttp();
        shopHttp.setSign(user.getSign());
        shopHttp.setUserid(user.getUserid());
        // The same ShopHttp is reused for every request; only its page number changes later.
        shopHttp.setPages(page);
        shopHttp.setProduct_type(type);
        orderList = new ArrayList<>();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);

        // Draws a divider base2dp thick in the line_long_one color between rows.
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(activity,
                layoutManager.getOrientation(),
                activity.getResources().getDimension(R.dimen.base2dp),
                activity.getResources().getColor(R.color.line_long_one)));

        recyclerView.setRefreshListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // State 0 is SCROLL_STATE_IDLE, so image requests resume once the list stops.
                if (recyclerView.getScrollState() == 0) {
                    Glide.with(activity).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses while the list is dragged or settling and resumes when it
                // becomes idle.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).pauseRequests();
                } else {
                    Glide.with(activity).resumeRequests();
                }
            }
        });
        adapter = new HardwareOrderAdapter(activity, orderList);
        recyclerView.setAdapter(adapter);
        // Sets the empty view's default message and visible store link; showErrorInfo later
        // replaces both.
        emptyText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
        linkText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_aty_link);
        linkText.setVisibility(View.VISIBLE);
        emptyText.setText("亲,你还没有创建任何订单~快去健康商城逛逛吧");
        recyclerView.getEmptyView().findViewById(R.id.tv_aty_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, MoliShoppingStore.class));
            }
        });

        loadData();
    }

    private void loadData() {
        // Each load registers the more-listener again and creates a new presenter. onMoreAsked
        // passes the same 10 to postShopRequest.
        recyclerView.setupMoreListener(this, 1);
        shopPresenter = new ShopPresenter(activity, this);
        shopPresenter.postShopRequest(shopHttp, 10);
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay, the list restarts at page 1: it is cleared, redrawn empty and
        // reloaded. The refresh spinner stops right after the request is sent, not when the reply
        // arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                shopHttp.setPages(page);
                orderList.clear();
                adapter.notifyDataSetChanged();
                loadData();
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }


    @Override
    public void showProcess(boolean isShow) {

    }

    @Override
    public void showErrorInfo(int code, String errorInfo, String type) {
        // Only acts when a progress view exists. It shows the server's error text and a no-network
        // image and hides the store link.
        if (recyclerView.getProgressView() != null) {
            recyclerView.getProgressView().setVisibility(View.GONE);
            emptyText.setText(errorInfo);
            linkText.setVisibility(View.GONE);
            ImageView errorImage = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            errorImage.setImageResource(R.mipmap.pic_nonetwork);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj instanceof MoliPersonOrderStoreBean) {
            MoliPersonOrderStoreBean bean = (MoliPersonOrderStoreBean) obj;
            // pagesize is read as the total page count.
            pageCount = bean.getPagesize();
            orderList.addAll(bean.getOrderList());
            adapter.setNewData(orderList);
            adapter.notifyDataSetChanged();

            // For example, with pageCount 3, loading page 3 hides the load-more indicator. Pages 1
            // and 2 leave it showing.
            if (page >= pageCount) {
                recyclerView.hideMoreProgress();
            }
        }

    }


    @Override
    public void onMoreAsked(int itemsCount, int maxLastVisiblePosition, int lastVisible) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2 seconds, the next page is requested only while pages remain. With page 2
                // and pageCount 2 nothing is sent.
                if (page < pageCount) {
                    page++;
                    shopHttp.setPages(page);
                    shopPresenter.postShopRequest(shopHttp, 10);
                }
            }
        }, 2000);
    }


}
