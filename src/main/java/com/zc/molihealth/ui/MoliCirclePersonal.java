/*
 * Shows one user's circle page: a paged list of posts under a profile header, plus a bottom popup
 * that blocks or unblocks that user. initData reads the user id and display flags from the intent
 * and builds a CirclePresenter for that user. initWidget then sets up the list and the popup and
 * requests page 1. The presenter answers through onTaskUpdate, onTaskResult, onTaskStatus,
 * onTaskMessage and showErrorInfo. page, totalPages and fansState are shared by the refresh,
 * load-more, follow and block paths, and the adapter is created by whichever arrives first: a list
 * result or an error.
 */
package com.zc.molihealth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.PersonalInfoBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.circle.adapter.PersonalCircleAdapter;
import com.zc.molihealth.ui.circle.widgets.dialog.CircleInputDialog;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.ui.view.TaskCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class MoliCirclePersonal extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, PersonalCircleAdapter.ActionCallback, TaskCallback {

    public static final String TAG = "MoliCirclePersonal";

    /**
     * Flag passed with each load and handed back in onTaskUpdate: TYPE_REFRESH replaces the list
     * and header, TYPE_LOAD_MORE appends.
     */
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOAD_MORE = 2;

    private String userId;
    /**
     * Defaults to 0 when the intent has no "isBlack" extra; only passed through to the adapter.
     */
    private int isBlack;
    private LoadingAnimator progressAnimator;
    private User currentUser;

    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager ;
    private TextView blockView;
    private TextView exitView;

    private PersonalCircleAdapter adapter;
    private CircleView presenter;
    private CircleInputDialog popupWidget;
    private PopupWindow popupWindow;
    private CustomDialog dialog;

    private PersonalInfoBean personalInfo;

    /**
     * One-based index of the last requested page; onMoreAsked advances it only while it is below
     * totalPages.
     */
    private int page = 1;
    /**
     * Set from the total reported by each onTaskUpdate.
     */
    private int totalPages = 0;
    /**
     * The code uses 0 and 1 for the follow toggle and 2 for blocked; 2 switches the popup label to
     * 取消拉黑.
     */
    private int fansState = 0;  //关注状态
    /**
     * Time of the last accepted praise tap, used for the 700 ms debounce in onPraise.
     */
    private long lastClickTime = 0;
    /**
     * Set only when an unblock is confirmed, so that its success reloads the whole page instead of
     * patching the header.
     */
    private boolean needRefresh = false;
    private String skipFlag = "";
    private boolean showMoreButton = true;
    private String title = "";

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_circle_personal);
    }

    @Override
    public void initData() {
        super.initData();
        currentUser = UserUtils.getCurrentUser(aty);
        userId = getIntent().getStringExtra("userId");
        skipFlag = getIntent().getStringExtra("skip_flag");
        title = getIntent().getStringExtra("title");
        isBlack = getIntent().getIntExtra("isBlack", 0);
        // The presenter is bound to userId, so every load targets this user's posts.
        presenter = new CirclePresenter(aty, this, userId);   //创建代理

        // Any non-empty skip_flag turns off the adapter's more button.
        if(skipFlag != null && skipFlag.length() > 0){
            showMoreButton = false;
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initList();
        initPopup();
        // Flagged as a refresh so the first result also creates the adapter and sets the header;
        // startLoading runs after initList because the animator only exists from then on.
        presenter.loadCircleList(TYPE_REFRESH, page, 2); //页面启动后加载数据
        startLoading();
    }

    @Override
    protected void onBack() {
        super.onBack();

        // The caller gets RESULT_OK with return_flag 1, the same result onKeyDown sets for the
        // hardware back key.
        Intent intent = new Intent();
        intent.putExtra("return_flag", 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) finishes; super is never called and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { //表示按返回键时的操作
            Intent intent = new Intent();
            intent.putExtra("return_flag", 1);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return false;
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        showPopup();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tv_release_exit:  //取消
                popupWindow.dismiss();
                MoliUtils.setWindowAlpha(aty, 1.0f);
                break;
            case R.id.tv_release_words: //拉黑
                // fansState 2 means the user is already blocked, so the dialog offers unblocking;
                // the state changes only on confirmation in showConfirmDialog.
                if(fansState == 2){
                    showConfirmDialog( aty.getResources().getString(R.string.str_msg_undarkness_title), aty.getResources().getString(R.string.str_msg_undarkness_info));
                }else{
                    showConfirmDialog( aty.getResources().getString(R.string.str_msg_darkness_title), aty.getResources().getString(R.string.str_msg_darkness_info));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoading();
    }

    /**
     * 启动加载动画
     */
    private void startLoading(){
        // Null until initList runs; the isRunning check keeps a running animation from being
        // restarted.
        if(progressAnimator != null && !progressAnimator.isRunning()){
            progressAnimator.start(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
        }
    }

    /**
     * 停止加载动画
     */
    private void stopLoading(){
        if(progressAnimator != null && progressAnimator.isRunning()){
            progressAnimator.stop(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        titleText.setText(getString(R.string.moli_personal));
        if(title != null && title.length() > 0){
            titleText.setText(title);
        }
        menuText.setVisibility(View.GONE);
        menuImage.setImageResource(R.mipmap.icon_btn_circle_more);
        titleBar.setVisibility(View.VISIBLE);

        // The id is compared as a string; on the viewer's own page the more menu is hidden but
        // keeps its space (INVISIBLE).
        if(("" + currentUser.getUserid()).equals(userId)){
            menuImage.setVisibility(View.INVISIBLE);
        }else{
            menuImage.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void initList() {
        // The progress image inside SuperRecyclerView's progress view is what LoadingAnimator
        // animates.
        ImageView imageView = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressAnimator = new LoadingAnimator(imageView.getContext(), R.drawable.progress_vehicle_animation, imageView);

        initCirclePopupWidget();

        layoutManager = new LinearLayoutManager(this) ;
        recyclerView.setLayoutManager(layoutManager);

        //加载列表分割线
        GridSpaceItemDecoration itemDecoration = new GridSpaceItemDecoration(aty, layoutManager.getOrientation(), 2.0f, getResources().getColor(R.color.line_long_one));
        recyclerView.addItemDecoration(itemDecoration);
        //更多view的宽度填满
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        //监听器
        recyclerView.setRefreshListener(this);
        // Registers this activity for load-more with 1 as the threshold.
        recyclerView.setupMoreListener(this, 1);


        // 添加滑动监听
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 屏幕未停止滚动时
                if (newState != 0) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });

        //空白页配置
        if (null != recyclerView.getEmptyView()) {
            TextView infoText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            infoText.setText("快去秀你的动态，可以吸引别人的关注哦！");
        }
    }

    private void initCirclePopupWidget() {
        popupWidget = new CircleInputDialog(this);
    }

    /**
     * 下拉动作调用刷新
     */
    @Override
    public void onRefresh() {
        // Waits 2000 ms, resets to page 1 and reloads; the spinner is cleared right after the
        // request is sent, not when its result arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                presenter.loadCircleList(TYPE_REFRESH, page, 2);
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * 滚动到底部自动调用刷新
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // After 2000 ms the next page is requested while pages remain: with totalPages 3 and page
        // 1, page 2 is requested; at page 3 the more progress is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < totalPages) {
                    page++;
                    presenter.loadCircleList(TYPE_LOAD_MORE, page, 2);
                } else {
                    recyclerView.hideMoreProgress();
                }
            }
        }, 2000);
    }

    /**
     * 回调，赞
     */
    @Override
    public void onPraise(int position, String content) {
        // position indexes adapter.getItems() directly; taps within 700 ms of the last accepted
        // one are ignored; non-empty content likes a comment, otherwise the article.
        CircleDynamicBean bean = (CircleDynamicBean)adapter.getItems().get(position);

        if (System.currentTimeMillis() - lastClickTime >= 700) {
            lastClickTime = System.currentTimeMillis();
            if(!TextUtils.isEmpty(content)){
                presenter.likeComment(position, bean.getId(), content);
            }else{
                presenter.likeArticle(position, bean.getId());
            }
        }
    }

    /**
     * 回调，关注、取消关注
     */
    @Override
    public void onUnfollow() {
        //点击关注按钮、取消关注
        if(fansState == 2){  //恢复拉黑、流转状态
            fansState = 1;
        }else{
            fansState = 1 - fansState;
        }
        presenter.followUser(userId, fansState);
    }

    @Override
    public void showProcess(boolean show) {
    }

    @Override
    public void showErrorInfo(int flag, String msg, String data) {
        //处理网络错误
        //进度条仍在显示且未创建适配器时先初始化适配器
        if(recyclerView.getProgressView().isShown() && adapter == null){
            adapter = new PersonalCircleAdapter(aty, this, userId, isBlack, showMoreButton);
            recyclerView.setAdapter(adapter);
            adapter.setDeleteListener(presenter);
        }

        // Replaces the list with a no-network image and msg; tapping the image calls onRefresh,
        // which reloads after its 2 s delay.
        if (null != recyclerView.getEmptyView()) {
            stopLoading();
            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.getRecyclerView().setVisibility(View.GONE);
            ImageView imageVew = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            TextView infoText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            imageVew.setImageResource(R.mipmap.pic_nonetwork);
            infoText.setText(msg);
            imageVew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
    }

    @Override
    public void onTaskUpdate(int flag, int total, Object obj) {
        // Expects a List holding the post items at index 0 and, for refreshes, a PersonalInfoBean
        // at index 1.
        if (obj instanceof List) {
            stopLoading();
            List result = (List)obj;
            List items = (List)result.get(0);
            totalPages = total;
            if(flag == TYPE_REFRESH){
                if(adapter == null){
                    adapter = new PersonalCircleAdapter(aty, this, userId, isBlack, showMoreButton);
                    recyclerView.setAdapter(adapter);
                    adapter.setDeleteListener(presenter);
                }

                personalInfo = (PersonalInfoBean)result.get(1);
                adapter.setPersonalInfo(personalInfo);

                adapter.setItems(items);
                // Re-registers the load-more listener so paging starts over after each refresh.
                recyclerView.setupMoreListener(this, 1);

                if(personalInfo != null){
                    // fansState is reset from the server's is_fans on every refresh, and the popup
                    // label follows it.
                    fansState = personalInfo.getIs_fans();
                    if(fansState == 2){
                        blockView.setText("取消拉黑");
                    }else{
                        blockView.setText("拉黑");
                    }
                }
            }else if(flag == TYPE_LOAD_MORE){
                // Appends in place to the adapter's own list.
                adapter.getItems().addAll(items);
            }
            // On the last page no more loading is offered, e.g. page 3 of total 3, or a refresh
            // with total 1.
            if(page >= total){
                recyclerView.hideMoreProgress();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 动态列表赞操作后返回
     *
     * @param flag
     * @param obj
     * @param bean
     * @param state
     */
    @Override
    public void onTaskResult(int flag, Object obj, MoliTaskBean bean, int state) {
        // State 0 with a UserBasicInfo is a successful like; flag is the list index, and the row
        // redrawn is flag + 1 because the code treats adapter rows as list index plus one.
        if (state == 0) {  //点赞成功
            if (obj instanceof UserBasicInfo) {   //点赞成功返回
                CircleDynamicBean circleDynamicBean = (CircleDynamicBean) adapter.getItems().get(flag);
                List<UserBasicInfo> loveList = circleDynamicBean.getLove_array();
                loveList.add((UserBasicInfo) obj);
                circleDynamicBean.setLove_num(circleDynamicBean.getLove_num() + 1);
                adapter.notifyItemChanged(flag + 1);
            }

            if(bean != null){
                MoliUtils.showTaskToast(aty, bean);
            }
        } else if (state == 3) {  //关注成功
            if (obj instanceof String) {
                ViewInject.toast(aty, (String)obj);
            }
            if(needRefresh){
                onRefresh();
                needRefresh = false;
            }else if(personalInfo != null){
                personalInfo.setIs_fans(fansState);
                adapter.setPersonalInfo(personalInfo);
                adapter.notifyDataSetChanged();
            }
            if(fansState == 2){
                blockView.setText("取消拉黑");
            }else{
                blockView.setText("拉黑");
            }

            // Closes the popup if the change came from it; its dismiss listener also restores
            // alpha.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                MoliUtils.setWindowAlpha(aty, 1.0f);
            }
        }
    }

    /**
     * 点赞取消默认回调
     *
     * @param position
     * @param memUserId
     * @param state
     */
    @Override
    public void onTaskStatus( int position, String memUserId, int state) {
        // State 0 is an unlike: the first liker whose id string matches memUserId is removed, and
        // the count is decremented but never below 0. If nothing matches, nothing changes.
        if (state == 0) {  //取消点赞
            CircleDynamicBean circleDynamicBean = (CircleDynamicBean) adapter.getItems().get(position);
            List<UserBasicInfo> loveList = circleDynamicBean.getLove_array();
            for (int j = 0; j < loveList.size(); j++) {
                if (memUserId.equals(String.valueOf(loveList.get(j).getMem_userid()))) {
                    loveList.remove(j);
                    if (circleDynamicBean.getLove_num() > 0) {
                        circleDynamicBean.setLove_num(circleDynamicBean.getLove_num() - 1);
                    }
                    adapter.notifyItemChanged(position + 1);
                    break;
                }
            }
        }
    }

    @Override
    public void onTaskMessage(String str, int position) {
        // Removes the deleted post at position and redraws the whole list; str is not used.
        List list = adapter.getItems();
        list.remove(position);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reuses the pop_release layout with the photo and album entries hidden; tv_release_words
     * serves as the block toggle and starts as 拉黑 until the first refresh sets it.
     */
    private void initPopup() {
        LayoutInflater inflater = (LayoutInflater) aty.getSystemService(LAYOUT_INFLATER_SERVICE);
        View form = inflater.inflate(R.layout.pop_release, null);
        TextView photoView = (TextView) form.findViewById(R.id.tv_release_photo);
        photoView.setVisibility(View.GONE);
        TextView albumView = (TextView) form.findViewById(R.id.tv_release_album);
        albumView.setVisibility(View.GONE);
        blockView = (TextView) form.findViewById(R.id.tv_release_words);
        exitView = (TextView) form.findViewById(R.id.tv_release_exit);

        blockView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        blockView.setText("拉黑");

        popupWindow = new PopupWindow(form, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A transparent background together with outside-touchable lets a tap outside close the
        // popup; every dismissal restores the window alpha.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MoliUtils.setWindowAlpha(aty, 1.0f);
            }
        });
    }

    private void showPopup() {
        // Anchored to titleBar, shown at the bottom with the window dimmed to 0.5.
        popupWindow.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
        MoliUtils.setWindowAlpha(aty, 0.5f);
    }

    private void showConfirmDialog(String title, String info) {

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(aty);
        // The positive button, labelled 取消, only dismisses; the negative one, labelled 确定, applies
        // the change.
        builder.setTitle(title).setMessage(info).setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(fansState != 2){  //拉黑
                    // fansState is updated before the server confirms; removeFan's result comes
                    // back through onTaskResult state 3.
                    fansState = 2;
                    needRefresh = false;
                }else{ //取消拉黑
                    fansState = 1;
                    needRefresh = true;
                }
                presenter.removeFan(userId, fansState);
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; request code 7 reloads from page 1, and super is called only
        // in this branch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7:
                    page = 1;
                    presenter.loadCircleList(TYPE_REFRESH, page, 2);
                    recyclerView.setRefreshing(false);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page tracking, paired with onPageStart in onResume under the same page name.
        MobclickAgent.onPageEnd("圈子个人主页");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("圈子个人主页");
        MobclickAgent.onResume(this);
    }
}
