/*
 * Shows one kind of step ranking as a paged list with pull-to-refresh and load-more. The ranking
 * kind arrives as a numeric string argument from newInstance; loadData parses it and sends it to
 * ActivityDataPresenter with the current date and a page number. Each StepRankingBean reply is
 * appended to rankings, the same list the adapter shows, and its page count caps onMoreAsked.
 * Errors turn the empty view into a tappable no-network screen. initData creates rankings and
 * initWidget hands it to the adapter, so onSuccess, onRefresh and the adapter all share one list.
 */
package com.zc.molihealth.ui.fragment;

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
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliStepRankingDetail;
import com.zc.molihealth.ui.adapter.StepRankingAdapter;
import com.zc.molihealth.ui.bean.StepRankingBean;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.presenter.ActivityDataPresenter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 步数排名Fragment
 */
public class StepRankingFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, BaseCallback {
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;

    private StepRankingAdapter adapter;
    private MoliStepRankingDetail activity;
    private LoadingAnimator progressAnimator;
    private LinearLayoutManager layoutManager;

    private TextView emptyInfoText;
    private TextView emptyLinkText;

    private int rankingType = 1;
    /**
     * page is the last requested page, counted from 1; pageCount is the total page count from the
     * latest reply, and load-more stops once page reaches it.
     */
    private int page = 1;
    private int pageCount = 1;

    private ShopPresenter presenter;
    private ActivityDataPresenter dataLoader;
    private List<StepRankingBean.RankingBean> rankings = null;

    /**
     * Integer.parseInt in loadData reads this value, so a non-numeric or null type throws
     * NumberFormatException.
     */
    private String type = "1";
    private boolean viewInflated = false;

    /**
     * The type is stored in the fragment arguments, which survive recreation, and onCreate reads
     * it back.
     */
    public static StepRankingFragment newInstance(String type) {
        StepRankingFragment fragment = new StepRankingFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getString("type");
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        activity = (MoliStepRankingDetail) getActivity();
        viewInflated = true;
        return View.inflate(activity, R.layout.fragment_order_store, null);
    }

    @Override
    protected void initData() {
        super.initData();
        rankings = new ArrayList<>();
        // Wraps the image inside the list's progress view in a frame animation, which showProgress
        // and hideProgress start and stop.
        ImageView imageView = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressAnimator = new LoadingAnimator(imageView.getContext(), R.drawable.progress_vehicle_animation, imageView);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);// 垂直方向
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);
        // Draws a 1dp divider in the line colour between rows.
        GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(activity,
                layoutManager.getOrientation(), activity.getResources().getDimension(R.dimen.base1dp),
                activity.getResources().getColor(R.color.line_long_one));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setRefreshListener(this);
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Glide pauses image requests while the list is in any scroll state other than 0 (idle)
        // and resumes them once it is idle.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() == 0) {
                    Glide.with(activity).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 非静止状态
                if (newState != 0) {
                    Glide.with(activity).pauseRequests();
                } else {
                    Glide.with(activity).resumeRequests();
                }
            }
        });

        // 设置适配器
        adapter = new StepRankingAdapter(activity, rankings);
        recyclerView.setAdapter(adapter);

        // 设置空布局
        emptyInfoText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
        emptyLinkText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_aty_link);
        // Hides the empty view's link; showErrorInfo later reuses this view for network errors.
        emptyLinkText.setVisibility(View.GONE);
        emptyInfoText.setText("目前还没有排名记录哦~");

        loadData();
    }

    private void loadData() {
        showProgress();
        recyclerView.setupMoreListener(this, 1);
        dataLoader = new ActivityDataPresenter(this, activity);
        // Example: newInstance("2") gives rankingType 2, and the first request asks for page 1 of
        // that ranking for today's date.
        rankingType = Integer.parseInt(type);
        dataLoader.requestDataWithPages(rankingType, DateUtils.getCurrentDate(), page);
    }

    private void showProgress() {
        // Starting only when the animator is idle keeps repeated calls from restarting it; the end
        // runnable does nothing.
        if (progressAnimator != null && !progressAnimator.isRunning()) {
            progressAnimator.start(new Runnable() {
                @Override
                public void run() {

                }
            }, null);
        }
    }

    private void hideProgress() {
        if (progressAnimator != null && progressAnimator.isRunning()) progressAnimator.stop(false);
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay, the list is emptied and page is reset to 1 before page 1 is
        // requested again, so the reply appends to an empty list. The refresh spinner is cleared
        // right away rather than when data arrives, and pageCount keeps its old value until the
        // reply replaces it.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rankings.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                if (dataLoader != null)
                    dataLoader.requestDataWithPages(rankingType, DateUtils.getCurrentDate(), page);
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int errorType, String info, String url) {
        // Turns the empty view into an error screen: the progress stops, the list becomes
        // INVISIBLE (so it keeps its layout), and the no-network image and message appear. Tapping
        // the image runs onRefresh, which reloads after its 2 s delay.
        if (recyclerView.getEmptyView() != null) {
            hideProgress();
            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
            ImageView empty = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            TextView infoTV = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            empty.setImageResource(R.mipmap.pic_nonetwork);
            infoTV.setText(info);
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
        // Builds an adapter only when none exists while the progress view is showing.
        if (recyclerView.getProgressView().isShown() && adapter == null) {
            adapter = new StepRankingAdapter(activity, rankings);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        if (obj instanceof StepRankingBean) {
            hideProgress();
            StepRankingBean bean = ((StepRankingBean) obj);
            // getPagesize is used as the total page count. Example: with pageCount 3, the
            // load-more spinner stays after pages 1 and 2, and once page 3 arrives page >=
            // pageCount hides it.
            pageCount = bean.getPagesize();
            rankings.addAll(bean.getRanking());
            adapter.setNewData(rankings);
            adapter.notifyDataSetChanged();
            if (page >= pageCount) recyclerView.hideMoreProgress();
        }
    }

    @Override
    public void onMoreAsked(int invokeNum, int invokeType, int from) {
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the same 2 s delay, page advances only while it is below pageCount, so
                // once the last page has loaded, further load-more calls do nothing.
                if (page < pageCount) {
                    page++;
                    dataLoader.requestDataWithPages(rankingType, DateUtils.getCurrentDate(), page);
                }
            }
        }, 2000);
    }

}
