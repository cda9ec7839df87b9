/*
 * Lists either the users the signed-in user follows or that user's fans, chosen by the "data_type"
 * intent extra (9, the default, for follows; any other value for fans). loadData asks
 * CalroviaUserPresenter for request 17 or 19. onSuccess filters the returned list into
 * attentionList and hands it to the adapter, while errors or an empty result show an empty view
 * with a message. Follow changes made in the adapter come back through onAttentionChanged and are
 * posted with DataSyncPresenter as request 11; their reply is only shown as a toast.
 */
package com.zc.molihealth.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.PersonAttentionAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliPersonAttentionBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注/粉丝列表
 */

public class MoliPersonAttention extends TitleBarActivity implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
        PersonAttentionAdapter.AttentionListener, BaseCallback {

    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout refreshLayout;
    @BindView(id = R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Userid and sign used for list fetches; dataHttp carries the same pair for follow changes.
     */
    private BaseUser baseUser;
    private DataHttp dataHttp;

    private DataSyncPresenter attentionPresenter;

    private TextView emptyInfoText;

    /**
     * Passed to the adapter; onSuccess clears and refills it on each load.
     */
    private List<MoliPersonAttentionBean> attentionList = null;
    private PersonAttentionAdapter adapter = null;
    /**
     * Replaced in initData by the "data_type" extra, which defaults to 9.
     */
    private int dataType = 8;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_person_attention);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        // The title follows dataType: 9 shows the follow-list title, and any other value shows the
        // fans title.
        if (dataType == 9) {
            titleText.setText("我的关注");
        } else {
            titleText.setText("我的粉丝");
        }
    }

    @Override
    public void initData() {
        super.initData();
        dataType = getIntent().getIntExtra("data_type", 9);
        User user = UserUtils.getUser(aty);
        baseUser = new BaseUser();
        baseUser.setUserid(user.getUserid());
        baseUser.setSign(user.getSign());

        dataHttp = new DataHttp();
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());

        attentionPresenter = new DataSyncPresenter(aty, this);
        attentionList = new ArrayList<>();
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        //设置列表的显示
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnRefreshListener(this);

        //设置item的间距，分割item
        GridSpaceItemDecoration spaceItemDecoration = new GridSpaceItemDecoration(this,
                layoutManager.getOrientation(), getResources().getDimension(R.dimen.base1dp),
                getResources().getColor(R.color.line_long_one));
        recyclerView.addItemDecoration(spaceItemDecoration);
        // Glide image requests are paused while the list moves and resumed once the scroll state
        // is 0 (idle).
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() == 0) {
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
        // The first fetch happens as soon as the views are set up.
        loadData();
    }

    /*
    加载关注或粉丝列表数据
     */
    private void loadData() {

        //返回列表
        CalroviaUserPresenter userInfoPresenter = new CalroviaUserPresenter(aty, this);
        if (dataType == 9) {
            userInfoPresenter.fetchData(baseUser, 17);
        } else {
            userInfoPresenter.fetchData(baseUser, 19);
        }

    }

    //显示空页面
    private void showEmptyView() {
        // Reuses the adapter if one exists, so the empty view and the list share it.
        if (adapter == null) {
            adapter = new PersonAttentionAdapter(aty, attentionList, this);
        }
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_for_aty, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
        emptyInfoText = (TextView) emptyView.findViewById(R.id.tv_info);
        // The fans text is set first and replaced for the follow list, so dataType 9 shows the
        // follows text.
        emptyInfoText.setText("亲,还没有粉丝哦,快去圈子逛逛吧");
        if (dataType == 9) {
            emptyInfoText.setText("亲,还没有关注的人哦,快去圈子逛逛吧");
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        //刷新列表
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int errorId, String msg, String execption) {
        // Shows the empty view, then replaces its text with the error message.
        showEmptyView();
        emptyInfoText.setText(msg);
    }

    @Override
    public void onSuccess(Object object) {
        if (object instanceof List) {
            List<MoliPersonAttentionBean> moliPersonAttentionBeanList =
                    (List<MoliPersonAttentionBean>) object;
            attentionList.clear();
            for (MoliPersonAttentionBean attentionBean : moliPersonAttentionBeanList) {
                // Entries with status 2 or above are dropped; the follow list keeps only status 0,
                // the fans list keeps 0 and 1. Example: statuses 0, 1, 2 give one follow entry or
                // two fans.
                if (attentionBean.getStatus() < 2) {
                    if (dataType == 9) {    //关注的列表
                        if (attentionBean.getStatus() == 0) {
                            attentionList.add(attentionBean);
                        }
                    } else {            //粉丝列表
                        attentionList.add(attentionBean);
                    }
                }
            }

            // The first non-empty result creates the adapter; later ones pass the refilled list
            // through setNewData.
            if (attentionList != null && attentionList.size() > 0) {
                if (adapter == null) {
                    adapter = new PersonAttentionAdapter(aty, attentionList, this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setNewData(attentionList);
                    adapter.notifyDataSetChanged();
                }
                adapter.setOnLoadMoreListener(this);
            } else {
                // If no entries remain after filtering, the empty view text for this list type is
                // shown.
                showEmptyView();
            }
        } else if (object instanceof HttpRequestMessage) {
            HttpRequestMessage httpRequestMessage = (HttpRequestMessage) object;
            ViewInject.toast(aty, httpRequestMessage.getMessage());
        }
    }

    @Override
    public void onAttentionChanged(int isFans, int fansId, int focusUserId) {
        // Copies the adapter's values into the shared dataHttp, whose userid and sign were set in
        // initData.
        dataHttp.setIs_fans(isFans);
        dataHttp.setFans_id(fansId);
        dataHttp.setFocus_userid(focusUserId);
        //提交服务器数据
        attentionPresenter.sendDataHttp(dataHttp, 11);
    }
}
