/*
 * Lists the health assessment entries the server returns for the signed-in user, in a vertical
 * RecyclerView with pull-to-refresh. initData copies the stored user's sign and userid into a
 * BaseUser. initWidget sets up the list and issues the first load, and every load passes that same
 * BaseUser to BaseUserTypePresenter with type 10. The presenter answers through the BaseCallback
 * methods: a MoliAssessmentSelectBean with a non-empty datalist replaces the adapter, and an error
 * is shown as a toast.
 */
package com.zc.molihealth.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.AssessmentSelectAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliAssessmentSelectBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.BaseUserTypePresenter;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 健康评估选择
 */
public class MoliAssessmentSelect extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener,BaseCallback {

    @BindView(id = R.id.swip_container)
    private SwipeRefreshLayout swipeRefresh;
    @BindView(id = R.id.recyclerView)
    private RecyclerView recyclerView;
    @BindView(id = R.id.tv_line)
    private TextView lineText;
    private User user;
    private AssessmentSelectAdapter adapter;
    /**
     * Request body built once in initData and reused by the first load and by every refresh, so
     * loadData depends on it being filled there.
     */
    private BaseUser baseUser;
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_person_attention);
    }


    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        titleText.setText("健康评估");

    }

    @Override
    public void initData() {
        super.initData();
        // The user's sign and userid are copied into baseUser here and not read again, so a change
        // to the stored user reaches the requests only after this screen is recreated.
        user = UserUtils.getUser(aty);
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
    }

    @Override
    public void initWidget() {
        super.initWidget();
        lineText.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        swipeRefresh.setOnRefreshListener(this);
        // 添加分割线
        GridSpaceItemDecoration decoration = new GridSpaceItemDecoration(this,
                manager.getOrientation(), getResources().getDimension(R.dimen.base1dp),
                getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(decoration);
        // Pauses Glide image requests for this activity while the list is being dragged or is
        // flinging, and resumes them when it comes to rest, so images queued during a scroll start
        // loading once scrolling stops.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //返回静止状态
                        Glide.with(aty).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:   //手指拖动状态
                    case RecyclerView.SCROLL_STATE_SETTLING: //惯性滚动
                        //recyclerView 正在滚动时立即暂停图片加载
                        Glide.with(aty).pauseRequests();
                        break;
                }
            }
        });
        // First load, issued once the list and its listeners are in place; the result comes back
        // through onSuccess or showErrorInfo.
        loadData();
    }

    private void loadData(){
        // Type 10 is passed to the presenter unchanged, and this activity is the callback for the
        // response.
        new BaseUserTypePresenter(aty,this).saveUserWithType(baseUser,10);
    }

    /*绑定List*/
    private void bindList(List<MoliAssessmentSelectBean.DatalistBean> data){
        // Every non-empty result is bound. Later loads and refreshes replace the adapter with
        // one holding the new list.
        if (data != null && data.size() > 0) {
            adapter = new AssessmentSelectAdapter(aty,data);
            recyclerView.setAdapter(adapter);
        }
    }
    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void onRefresh() {
        // The refresh waits 2000 ms, then sends a new load and hides the spinner at once. The
        // indicator therefore stops after the delay whether or not the response has arrived, and
        // the new rows appear later through onSuccess.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                swipeRefresh.setRefreshing(false);
            }
        },2000);
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int ret, String msg, String error_code) {
        ViewInject.toast(aty,msg);
    }

    @Override
    public void onSuccess(Object obj) {
        // Other result types are ignored, and a null or empty datalist leaves the rows from the
        // previous load on screen.
        if (obj instanceof MoliAssessmentSelectBean){
            List<MoliAssessmentSelectBean.DatalistBean> datalistBeanList = ((MoliAssessmentSelectBean)obj).getDatalist();
            if (datalistBeanList != null && datalistBeanList.size() > 0){
                bindList(datalistBeanList);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name matches the one passed to onPageStart in onResume, so the analytics start
        // and end calls pair up.
        MobclickAgent.onPageEnd("健康评估");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("健康评估");
        MobclickAgent.onResume(this);
    }
}
