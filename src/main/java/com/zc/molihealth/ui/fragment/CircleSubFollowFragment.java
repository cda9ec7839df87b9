/*
 * Shows one circle's posts as a paged, pull-to-refresh list and keeps each post's like count and
 * likers in step with presenter callbacks. onCreate reads the circle id from the arguments.
 * inflaterView, initData and initWidget build the view, the presenter, the network receiver and
 * the list with its loading animation, but initWidget sends no request itself. The first page is
 * asked for when the fragment becomes visible after inflation, when the network changes, or on a
 * pull to refresh. Answers to presenter.loadCircleList arrive in onTaskUpdate or showErrorInfo,
 * and like results come back by list position through onTaskResult and onTaskStatus. currentPage
 * and totalPages are shared by the request and response paths and decide when paging stops.
 */
package com.zc.molihealth.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.molihealth.R;
import com.zc.molihealth.receiver.NetworkBroadcastReceiver;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.ui.circle.adapter.CircleAdapter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;
import com.zc.molihealth.ui.view.TaskCallback;

import java.util.List;

/**
 * Paged list of circle posts for one circle id. Every request goes through presenter.loadCircleList
 * with tag 1 to replace the list or tag 2 to append to it.
 */
public class CircleSubFollowFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, NetworkBroadcastReceiver.NetworkListener, CircleAdapter.FavorListener, TaskCallback {
    public static final String TAG = "CircleFragment";
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;
    @BindView(id = R.id.bodyLayout)
    private RelativeLayout bodyLayout;
    @BindView(id = R.id.ll_titlebar)
    private RelativeLayout titleLayout;
    private LinearLayoutManager layoutManager;
    private CircleAdapter adapter;
    private CircleView presenter;
    private MoliHealthMain activity;
    private User user;
    private String argText;
    private LoadingAnimator progressHelper;
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOAD_MORE = 2;
    private NetworkBroadcastReceiver networkReceiver;
    /**
     * Circle whose posts are listed, taken from the "id" argument and sent with every
     * loadCircleList call; it is 0 when the argument is absent.
     */
    private int circleId = 0;
    /**
     * Page most recently requested; it is reset to 1 before each replace request and raised by one
     * before each append request.
     */
    private int currentPage = 1;
    /**
     * Page count stored from the next argument of onTaskUpdate. It is 0 until a list arrives, so
     * onMoreAsked sends nothing before the first answer (1 < 0 is false).
     */
    private int totalPages = 0;
    /**
     * Time of the last accepted like tap; onFavor drops taps that come within 700 ms of it.
     */
    private long lastClickTime = 0L;
    /**
     * Set in inflaterView so that setUserVisibleHint does not request data before the view has
     * been built.
     */
    private boolean viewInflated = false;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate; with no bundle, argText is empty and
        // circleId stays 0.
        Bundle bundle = getArguments();
        argText = (bundle != null ? bundle.getString("text") : "");
        circleId = (bundle != null ? bundle.getInt("id", 0) : 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewInflated) {
            // This reloads page 1 under the replace tag, so paging starts again from the top.
            reloadFirstPage();
        }
    }

    @Override
    protected View inflaterView(LayoutInflater inflater,
                                ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to MoliHealthMain, so any other host activity throws
        // ClassCastException. The cached activity is later used for Glide, the presenter, the
        // adapter and login checks.
        activity = (MoliHealthMain) getActivity();
        viewInflated = true;
        return View.inflate(activity, R.layout.fragment_circle_full, null);
    }

    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(activity);
        // Every list and like request in this class goes through this presenter, which is built
        // with this fragment as its second argument.
        presenter = new CirclePresenter(activity, this, null);
        // The receiver reports to onNetworkChanged and must be unregistered in onDestroyView.
        networkReceiver = new NetworkBroadcastReceiver(activity, this);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // initRecyclerView must run first because it creates progressHelper; without it,
        // showProgress does nothing.
        initRecyclerView(parentView);
        emptyText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
        emptyText.setText("亲,还没有关注的人哦,快去圈子逛逛吧");
        // Starts the loading animation, which runs until onTaskUpdate or showErrorInfo calls
        // hideProgress.
        showProgress();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the animation before the view is gone, then unregisters the receiver made in
        // initData.
        hideProgress();
        networkReceiver.unregister();
    }

    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void initRecyclerView(View rootView) {
        // The loading animation drives the ImageView inside SuperRecyclerView's progress view.
        ImageView progress = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressHelper = new LoadingAnimator(progress.getContext(), R.drawable.progress_vehicle_animation, progress);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(activity, layoutManager.getOrientation(), 10f, getResources().getColor(R.color.line_long_one));
        recyclerView.addItemDecoration(gridSpaceItemDecoration);
        // Widens the load-more footer to the full width of the list.
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Returning false consumes no touch, so every event goes on to the list's own handling.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        recyclerView.setRefreshListener(this);
        recyclerView.setupMoreListener(this, 1);
        // Glide image requests are paused while the list moves and resumed once it settles.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // State 0 is SCROLL_STATE_IDLE, so a scroll event seen while idle also resumes
                // requests.
                if (recyclerView.getScrollState() == 0) {
                    Glide.with(activity).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(activity).pauseRequests();
                } else {
                    Glide.with(activity).resumeRequests();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The request is posted 2000 ms later on a Handler tied to the calling thread's looper.
        // The refresh spinner is cleared right after the request is sent, not when its answer
        // arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
                presenter.loadCircleList(TYPE_REFRESH, currentPage, circleId);
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // This runs 2000 ms later and asks only while pages remain. With totalPages 3 and
        // currentPage 2 it requests page 3; at currentPage 3 it sends nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPage < totalPages) {
                    currentPage += 1;
                    presenter.loadCircleList(TYPE_LOAD_MORE, currentPage, circleId);
                }
            }
        }, 2000);
    }

    @Override
    public void onFavor(int position, String commentText) {
        if (UserUtils.checkLogin(MoliStartLogin.class, activity, user)) {
            // The post is fetched before the debounce check, so position must be valid even for a
            // tap that ends up dropped.
            CircleDynamicBean circleDynamicBean = (CircleDynamicBean) adapter.getData().get(position);
            // Taps within 700 ms of the last accepted tap are ignored, and an ignored tap does not
            // move the timestamp. Taps at 0, 500 and 800 ms therefore send at 0 and at 800.
            if (System.currentTimeMillis() - lastClickTime < 700) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            // A non-empty commentText goes to likeComment, and null or empty goes to likeArticle.
            if (!TextUtils.isEmpty(commentText)) {
                presenter.likeComment(position, circleDynamicBean.getId(), commentText);
            } else {
                presenter.likeArticle(position, circleDynamicBean.getId());
            }
        }
    }

    /**
     * Left empty; loading is shown through showProgress and hideProgress instead.
     */
    @Override
    public void showProcess(boolean show) {
    }

    @Override
    public void showErrorInfo(int tag, String msg, String code) {
        // An error swaps the list for the empty view, which shows the no-network image and msg.
        // Tapping the image calls onRefresh, so the retry starts 2000 ms later.
        hideProgress();
        if (recyclerView.getEmptyView() != null) {
            TextView emptyView = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            ImageView iv_icon = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            recyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
            iv_icon.setImageResource(R.mipmap.pic_nonetwork);
            emptyView.setText(msg);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            iv_icon.setOnClickListener(new View.OnClickListener() {
                // 重新请求
                @Override
                public void onClick(View view) {
                    onRefresh();
                }
            });
        }
        // If no list has arrived and the progress view is still showing, an empty adapter is
        // attached. This means adapter is no longer null for later like or load-more callbacks.
        if (recyclerView.getProgressView().isShown() && null == adapter) {
            adapter = new CircleAdapter(activity, this);
            recyclerView.setAdapter(adapter);
            adapter.setPresenter(presenter);
        }
    }

    @Override
    public void onTaskUpdate(int tag, int next, Object obj) {
        // Any list answer ends the loading state and shows the list again, since showErrorInfo may
        // have hidden it.
        hideProgress();
        recyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        if (obj instanceof List<?>) {
            // This is an unchecked cast; the elements are not checked here to be
            // CircleDynamicBean.
            List<CircleDynamicBean> data = (List<CircleDynamicBean>) obj;
            // next is taken as the page count, and onMoreAsked compares currentPage against it.
            totalPages = next;
            // Tag 1 replaces the data and creates the adapter on first use. Tag 2 appends, and
            // relies on an adapter already made by an earlier replace or error.
            if (tag == TYPE_REFRESH) {
                if (adapter == null) {
                    adapter = new CircleAdapter(activity, this);
                    recyclerView.setAdapter(adapter);
                    adapter.setPresenter(presenter);
                }
                adapter.setData(data);
                // After each replace, the load-more listener is registered again with the same
                // threshold as in initRecyclerView.
                recyclerView.setupMoreListener(this, 1);
            } else if (tag == TYPE_LOAD_MORE) {
                adapter.getData().addAll(data);
            }
            // After page 3 of 3 the load-more footer is hidden; after page 2 of 3 it stays.
            if (currentPage >= next) {
                recyclerView.hideMoreProgress();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskResult(int position, Object obj, MoliTaskBean moliTask, int examineStatus) {
        // Status 0 counts as success. The returned liker is appended to the post at position, and
        // love_num goes up by one.
        if (examineStatus == 0) {
            if (obj instanceof UserBasicInfo) {
                CircleDynamicBean bean = (CircleDynamicBean) adapter.getData().get(position);
                bean.getLove_array().add((UserBasicInfo) obj);
                bean.setLove_num(bean.getLove_num() + 1);
                adapter.notifyItemChanged(position);
            }
            // A returned task is passed to MoliUtils.handleTask, but only on status 0.
            if (null != moliTask) {
                MoliUtils.handleTask(activity, moliTask);
            }
        }
    }

    @Override
    public void onTaskStatus(int position, String str, int status) {
        // On status 0, this removes the first liker whose member id, as a string, equals str, and
        // lowers love_num but not below 0. If no liker matches, nothing changes and no redraw is
        // asked.
        if (status == 0) {
            CircleDynamicBean bean = (CircleDynamicBean) adapter.getData().get(position);
            List<UserBasicInfo> userBasicInfos = bean.getLove_array();
            for (int i = 0; i < userBasicInfos.size(); i++) {
                if (str.equals(String.valueOf(userBasicInfos.get(i).getMem_userid()))) {
                    userBasicInfos.remove(i);
                    if (bean.getLove_num() > 0) {
                        bean.setLove_num(bean.getLove_num() - 1);
                    }
                    adapter.notifyItemChanged(position);
                    break;
                }
            }
        }
    }

    @Override
    public void onTaskMessage(String msg, int arg) {
        // arg is an int, so List.remove(int) removes by index: arg 2 drops the third post. The
        // same list is then set back and fully redrawn.
        List<CircleDynamicBean> datas = adapter.getData();
        datas.remove(arg);
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
    }

    private void showProgress() {
        // Starts the animation only if one exists and is not already running; before
        // initRecyclerView runs, this does nothing.
        if (null != progressHelper) {
            if (!progressHelper.isRunning()) {
                progressHelper.start(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null);
            }
        }
    }

    private void hideProgress() {
        // Does nothing when progressHelper is null or already stopped, so every result path and
        // onDestroyView can call it.
        if (null != progressHelper) {
            if (progressHelper.isRunning()) {
                progressHelper.stop(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped, and in that case super.onActivityResult is not
        // called either.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                // For request 7, return_flag 0 means one post changed and is swapped in place; any
                // other value reloads page 1.
                case 7:
                    int return_flag = data.getIntExtra("return_flag", 0);
                    if (return_flag == 0) {
                        //局部刷新
                        CircleDynamicBean circleDynamicBean = (CircleDynamicBean) data.getSerializableExtra("circleItem");
                        List<CircleDynamicBean> circleDynamicBeans = adapter.getData();
                        int i = 0;
                        for (CircleDynamicBean bean : circleDynamicBeans) {
                            if (bean.getId().equals(circleDynamicBean.getId())) {
                                circleDynamicBeans.set(i, circleDynamicBean);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            i++;
                        }
                    } else {
                        reloadFirstPage();
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 重新加载动态
     */
    public void reloadFirstPage() {
        // Resets paging and asks for page 1 under the replace tag. presenter is used with no null
        // check, so this must not run before initData.
        currentPage = 1;
        presenter.loadCircleList(TYPE_REFRESH, currentPage, circleId);
    }

    @Override
    public void onNetworkChanged(String action) {
        // Any network change reloads page 1, whatever the action.
        reloadFirstPage();
    }
}
