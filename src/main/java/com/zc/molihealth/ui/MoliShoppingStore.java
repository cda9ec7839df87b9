/*
 * Shows the health shop as a paged vertical list with pull-to-refresh and load-more, fed by
 * ShopPresenter through the BaseCallback methods. The page counter lives in page and in shopHttp.
 * onRefresh resets it to 1, and onMoreAsked advances it until it reaches pageSize from the last
 * reply. onSuccess clears shopItems when page is 1 and otherwise appends, then binds the list to
 * one lazily created adapter. showErrorInfo swaps the list for an empty view whose image retries
 * through onRefresh. Glide image loads pause while the list scrolls and resume when it is idle,
 * and Umeng page tracking is paired in onPause and onResume.
 */
package com.zc.molihealth.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.ShopStoreAdapter;
import com.zc.molihealth.ui.bean.MoliShoppingStoreBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;
import com.zc.molihealth.ui.view.BaseCallback;

import java.util.ArrayList;
import java.util.List;

public class MoliShoppingStore extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, BaseCallback {
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;

    @BindView(id = R.id.tv_info)
    private TextView tvInfo;

    private ShopHttp shopHttp;
    private MoliShoppingStoreBean shoppingStoreBean;
    private ShopStoreAdapter adapter;

    private ShopPresenter shopRequest;
    private LoadingAnimator progressHelper;

    /**
     * Backing list shared with the adapter; it is cleared for page 1 and appended for later pages.
     */
    private List<MoliShoppingStoreBean.ShopBean> shopItems = null;

    /**
     * Page that was last requested, starting at 1; onMoreAsked increments it before the reply
     * arrives.
     */
    private int page = 1;
    /**
     * Page count from the last reply; while it is 0 no load-more request is sent.
     */
    private int pageSize = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_shopping_stroe);
    }

    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("健康商城");
        menuText.setVisibility(View.GONE);
        menuImage.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        shopHttp = new ShopHttp();
        User user = UserUtils.getUser(aty);
        shopHttp.setSign(user.getSign());
        shopHttp.setUserid(user.getUserid());
        shopHttp.setPages(page);

        shopItems = new ArrayList<>();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The spinner image inside the library's progress view is animated by LoadingAnimator
        // while the first page loads.
        ImageView progressView = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressHelper = new LoadingAnimator(progressView.getContext(),
                R.drawable.progress_vehicle_animation, progressView);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setRefreshListener(this);
        GridSpaceItemDecoration itemDecoration = new GridSpaceItemDecoration(this,
                linearLayoutManager.getOrientation(),
                getResources().getDimension(R.dimen.base5dp),
                getResources().getColor(R.color.line_long_one));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An idle state reached during onScrolled also resumes loads that
                // onScrollStateChanged paused.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                    Glide.with(aty).resumeRequests();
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
        // The first request shows the animated progress, whereas refreshes pass false because the
        // swipe indicator already shows.
        requestShops(true);
    }

    /**
     * 从网络请求数据
     *
     * @param isProgress
     */
    private void requestShops(boolean isProgress) {
        /** 设置上拉分页加载的需要监听的控件 */
        recyclerView.setupMoreListener(this, 1);

        /** 通过http请求获取商品列表 */
        shopRequest = new ShopPresenter(aty, this);
        // Builds a new presenter on each call, and onMoreAsked reuses the latest one, so this
        // method must run before any load-more.
        shopRequest.postShopRequest(shopHttp, 4);

        if (isProgress)
            showProgress();
    }

    /**
     * 数据刷新
     */
    @Override
    public void onRefresh() {
        // After a fixed 2000 ms delay, resets to page 1 so that onSuccess replaces the list
        // instead of appending. The swipe indicator is cleared as soon as the request is sent,
        // without waiting for the reply.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                shopHttp.setPages(page);
                requestShops(false);
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void showProcess(boolean show) {
    }

    @Override
    public void showErrorInfo(int errorCode, String msg, String errType) {
        // Replaces the list with the empty view, a no-network image and the error message; tapping
        // the image retries the same way as a pull-to-refresh.
        if (recyclerView.getEmptyView() != null) {
            hideProgress();
            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.getRecyclerView().setVisibility(View.GONE);

            ImageView imageView = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            TextView textView = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            imageView.setImageResource(R.mipmap.pic_nonetwork);
            textView.setText(msg);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
        // Applies only while the progress view is still showing, meaning the empty-view branch
        // above did not run. It attaches an adapter over the possibly empty list so the widget
        // leaves its loading state.
        if (recyclerView.getProgressView().isShown() && adapter == null) {
            adapter = new ShopStoreAdapter(aty, shopItems);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof MoliShoppingStoreBean) {
            // Page 1 comes from the first load or a refresh, so earlier items are dropped before
            // the new ones are added.
            if (page == 1) {
                shopItems.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            shoppingStoreBean = (MoliShoppingStoreBean) data;
            // Stored before the page check below, so each reply updates the limit that onMoreAsked
            // uses.
            pageSize = shoppingStoreBean.getPagesize();

            if (shoppingStoreBean != null) {
                List<MoliShoppingStoreBean.ShopBean> shopBeanList = shoppingStoreBean.getShop();
                // An empty or missing shop list adds nothing and leaves the adapter as it is.
                if (shopBeanList != null && shopBeanList.size() > 0) {
                    shopItems.addAll(shopBeanList);
                    if (adapter == null) {
                        adapter = new ShopStoreAdapter(aty, shopItems);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // shopItems is the list the adapter already holds, so this passes the same
                        // list back and redraws it.
                        adapter.setNewData(shopItems);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // Runs for any reply type. Example: with pageSize 3, the reply for page 3 hides the
        // load-more spinner, and onMoreAsked then stops requesting because 3 < 3 is false.
        if (page >= pageSize)
            recyclerView.hideMoreProgress();
    }

    /**
     * RecyclerView加载过程
     */
    private void showProgress() {
        // Checking isRunning prevents a second start while the animation is active; the completion
        // callback does nothing.
        if (progressHelper != null && !progressHelper.isRunning()) {
            progressHelper.start(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
        }
    }

    private void hideProgress() {
        if (progressHelper != null && progressHelper.isRunning())
            progressHelper.stop(false);
    }


    /**
     * 上拉加载
     */
    @Override
    public void onMoreAsked(int itemsCount, final int maxLastVisiblePosition, final int isMaxScroll) {
        // After 2000 ms, asks for the next page only while more remain; the reply is appended
        // because page is then above 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < pageSize) {
                    page++;
                    shopHttp.setPages(page);
                    shopRequest.postShopRequest(shopHttp, 4);
                }
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page name matches the one opened in onResume, so each visit is counted as a start and
        // end pair.
        MobclickAgent.onPageEnd("健康商城");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("健康商城");
        MobclickAgent.onResume(this);
    }
}
