/*
 * Search screen for circle posts and users. The keyword, page and search type go to the circle
 * presenter, and results come back through onTaskUpdate to replace or extend the adapter's list.
 * On start the presenter is asked for stored search keys, which arrive with load type -1 and are
 * drawn as clickable tags until the first result list hides them. The fields page, totalPages,
 * loadingMore and keyword are shared by the search entry points, the delayed load-more task and
 * the error callback. Like and follow taps go to the presenter or a separate sync presenter, and
 * their replies patch single items in place.
 */
package com.zc.molihealth.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.DensityUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.ui.circle.adapter.CircleAdapter;
import com.zc.molihealth.ui.circle.utils.KeyboardUtils;
import com.zc.molihealth.ui.circle.widgets.dialog.CircleInputDialog;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.customview.SearchEditText;
import com.zc.molihealth.ui.customview.XCFlowLayout;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.view.TaskCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 圈子搜索
 */
public class MoliCircleSearch extends KJActivity implements OnMoreListener, CircleAdapter.FavorListener,
        CircleAdapter.FollowListener, SearchEditText.OnSearchClickListener, BaseCallback, TaskCallback
{
    public static final String TAG = "MoliCircleSearch";

    @BindView(id = R.id.ed_search)
    private SearchEditText searchEditText;

    @BindView(id = R.id.flowlayout)
    private XCFlowLayout historyLayout;

    @BindView(click = true, id = R.id.tv_bt_search)
    private TextView searchButton;

    @BindView(click = true, id = R.id.tv_select_search)
    private ImageView selectIcon;

    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private CircleAdapter adapter;

    /**
     * Typed as CircleView but built as a CirclePresenter; it serves searches, search keys and
     * likes, and the adapter sends deletions straight to it.
     */
    private CircleView searchPresenter;

    private CircleInputDialog loadingDialog;

    private User user;

    private LoadingAnimator progressDrawable;
    /**
     * 0 searches posts ("搜帖子") and 1 searches users ("搜用户"). The value is passed unchanged to
     * searchArticles and also picks which popup row is highlighted.
     */
    private int searchType = 0;

    private RelativeLayout articleTab;
    private RelativeLayout userTab;
    private PopupWindow selectPopup;

    /**
     * Load types sent with searchArticles and echoed back in onTaskUpdate, which also receives -1
     * for the stored search keys.
     */
    private static final int LOAD_TYPE_REFRESH = 1;
    private static final int LOAD_TYPE_MORE = 2;

    private int loadCount = 0;

    private int page = 1;           // 分页请求数据，请求的页数
    private int totalPages = 0;     // 总共页数

    /**
     * True only while a load-more request is pending, so showErrorInfo knows to undo the page
     * increment.
     */
    private boolean loadingMore = false;

    /**
     * Time of the last accepted like tap, used to drop taps that come within 700 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Last submitted keyword; load-more requests reuse it, so text typed after a search does not
     * change later pages.
     */
    private String keyword = "";
    private DataSyncPresenter focusRequest;
    /**
     * One shared follow request body: sign and userid are set once in initData, and onFollow
     * overwrites the follow fields before each send.
     */
    private DataHttp dataHttp;

    @Override
    public void setRootView()
    {
        setContentView(R.layout.aty_circle_search);
    }

    @Override
    public void initData()
    {
        super.initData();

        // user must be non-null here, since its sign and userid are read a few lines below.
        user = UserUtils.getCurrentUser(aty);

        searchPresenter = new CirclePresenter(aty, this, null);
        focusRequest = new DataSyncPresenter(aty, this);

        dataHttp = new DataHttp();
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());

        // The popup rows must exist before widgetClick can handle rl_search_article or
        // rl_search_user.
        initPopup();
    }

    @Override
    public void initWidget()
    {
        super.initWidget();

        // initRecyclerView creates progressDrawable, so showProgress only has an animation to
        // start after this call.
        initRecyclerView();
        // The stored keys come back through onTaskUpdate with load type -1 and become history
        // tags.
        searchPresenter.loadSearchKeys();
        showProgress();

        // The SuperRecyclerView empty view is reused with a no-results text.
        TextView hintView = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
        hintView.setText("搜索无结果");
    }

    @Override
    public void widgetClick(View v)
    {
        super.widgetClick(v);
        switch (v.getId())
        {
            // This button only hides the keyboard and closes the screen; searching starts from
            // onSearchClick, history tags or the popup rows.
            case R.id.tv_bt_search:
                KeyboardUtils.hideSoftInput(searchEditText.getContext(), searchEditText);
                finish();
                break;
            case R.id.tv_select_search:
                KeyboardUtils.hideSoftInput(searchEditText.getContext(), searchEditText);
                // Icon switches to the pressed state; the popup's dismiss listener restores the
                // normal one.
                selectIcon.setImageDrawable(aty.getResources().getDrawable(R.mipmap.icon_circle_select_click));
                showSelectPopup();
                break;
            // These ids are rows in the popup view, which initPopup wires to this same click
            // handler.
            case R.id.rl_search_article:
                selectPopup.dismiss();
                searchType = 0;
                searchEditText.setHint("搜帖子");
                // Changing the type reruns the current box text as a fresh first-page search; an
                // empty box sends nothing.
                doSearch();
                break;
            case R.id.rl_search_user:
                selectPopup.dismiss();
                searchType = 1;
                searchEditText.setHint("搜用户");
                doSearch();
                break;
        }
    }

    /**
     * 显示弹出框
     */
    private void showSelectPopup()
    {
        // 设置搜索的状态
        if (searchType == 0)
        {
            articleTab.setBackgroundColor(aty.getResources().getColor(R.color.line_long_one));
            userTab.setBackgroundColor(aty.getResources().getColor(R.color.white));
        }
        else
        {
            userTab.setBackgroundColor(aty.getResources().getColor(R.color.line_long_one));
            articleTab.setBackgroundColor(aty.getResources().getColor(R.color.white));
        }

        // The window is dimmed to half alpha while the popup shows; onDismiss sets it back to 1.0.
        selectPopup.showAsDropDown(selectIcon, 0, 0);
        MoliUtils.setWindowAlpha(aty, 0.5f);
    }

    private void doSearch()
    {
        //  搜索
        keyword = searchEditText.getText().toString();
        // Empty text is ignored here, unlike onSearchClick, which sends whatever is typed.
        if (keyword.length() > 0)
        {
            // Each new search restarts at page 1 with the refresh type, so the adapter's list is
            // replaced rather than appended to.
            page = 1;
            searchPresenter.searchArticles(LOAD_TYPE_REFRESH, page, keyword, searchType);
            MobclickAgent.onEvent(aty, "圈子搜索次数");
            showProgress();
        }
    }

    /**
     * 初始化弹出框
     */
    private void initPopup()
    {
        LayoutInflater inflater = (LayoutInflater) aty.getSystemService(KJActivity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_search_select, null);

        articleTab = (RelativeLayout) popupView.findViewById(R.id.rl_search_article);
        userTab = (RelativeLayout) popupView.findViewById(R.id.rl_search_user);

        articleTab.setOnClickListener(this);
        userTab.setOnClickListener(this);

        // With outside touch on and a background drawable set, a tap outside closes the popup and
        // fires the dismiss listener.
        selectPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectPopup.setOutsideTouchable(true);
        selectPopup.setBackgroundDrawable(new ColorDrawable(0));

        selectPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                MoliUtils.setWindowAlpha(aty, 1.0f);
                selectIcon.setImageDrawable(aty.getResources().getDrawable(R.mipmap.icon_circle_select_noclick));
            }
        });
    }

    /**
     * 初始化RecycleView
     */
    @SuppressLint(
    {"ClickableViewAccessibility", "InlinedApi"})
    private void initRecyclerView()
    {
        // The spinner inside the list's progress view is driven by a LoadingAnimator that
        // showProgress and hideProgress start and stop.
        ImageView processImage = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressDrawable = new LoadingAnimator(processImage.getContext(), R.drawable.progress_vehicle_animation, processImage);

        // 初始化加载对话框
        initLoadingDialog();

        // LinearLayoutManager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // 设置间距
        float spacing = 10.0F;
        // Items are separated by 10-unit gaps in the line colour, following the layout manager's
        // vertical orientation.
        GridSpaceItemDecoration spaceItemDecoration = new GridSpaceItemDecoration(aty, layoutManager.getOrientation(),
                spacing, this.getResources().getColor(R.color.line_long_one));

        recyclerView.addItemDecoration(spaceItemDecoration);

        // 加载更多视图宽度设为match_parent
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Registers onMoreAsked for paging; it is registered again after each refresh in
        // onTaskUpdate.
        recyclerView.setupMoreListener(this, 1);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // Glide image loads pause while the list is dragged or flinging and resume once it
                // is idle.
                if (newState != RecyclerView.SCROLL_STATE_IDLE)
                {
                    Glide.with(aty).pauseRequests();
                }
                else
                {
                    Glide.with(aty).resumeRequests();
                }
            }
        });

        // 设置SearchEditText
        searchEditText.setOnSearchClickListener(this);

        // The adapter reports likes and follows to this activity, and deletions directly to the
        // presenter.
        adapter = new CircleAdapter(aty, this);
        recyclerView.setAdapter(adapter);
        adapter.setDeleteListener(searchPresenter);
        adapter.setFollowListener(this);
    }

    private void initLoadingDialog()
    {
        loadingDialog = new CircleInputDialog(this);
    }

    /**
     * 加载更多数据
     */
    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos)
    {
        // The page bound is checked when the delayed task runs, 2000 ms after the request. With
        // page 3 of 3 at that moment, nothing is requested and the load-more spinner is hidden.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (page < totalPages)
                {
                    // page is bumped before the request; because loadingMore is set, showErrorInfo
                    // steps it back if this load fails.
                    page++;
                    loadingMore = true;

                    searchPresenter.searchArticles(LOAD_TYPE_MORE, page, keyword, searchType);
                    showProgress();
                }
                else
                {
                    recyclerView.hideMoreProgress();
                }
            }
        }, 2000L);
    }

    @Override
    public void onFavor(int position, String dynamicId)
    {
        // A false result from the login check stops the like here.
        if (!UserUtils.checkLogin(MoliStartLogin.class, this, user))
        {
            return;
        }

        CircleDynamicBean item = (CircleDynamicBean) adapter.getItems().get(position);

        // 点赞需要添加点击时间的判断
        if (System.currentTimeMillis() - lastClickTime < 700L)
        {
            return;
        }

        // The time is recorded only for accepted taps: taps at 0, 300, 600 and 900 ms send likes
        // only at 0 and 900.
        lastClickTime = System.currentTimeMillis();

        /**
         *  提交服务器
         */
        if (!TextUtils.isEmpty(dynamicId))
        {
            searchPresenter.likeComment(position, item.getId(), dynamicId);
        }
        else
        {
            searchPresenter.likeArticle(position, item.getId());
        }

    }

    /**
     * 显示进度条
     */
    private void showProgress()
    {
        // The isRunning check keeps repeated calls from restarting an animation already playing.
        if (progressDrawable != null && !progressDrawable.isRunning())
        {
            progressDrawable.start(new Runnable()
            {
                @Override
                public void run()
                {

                }
            }, null);
        }
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress()
    {
        if (progressDrawable != null && progressDrawable.isRunning())
        {
            progressDrawable.setRunning(false);
        }
    }

    @Override
    public void showProcess(boolean loading)
    {
        // This dialog is driven through the callback interface, separate from the list spinner
        // handled by showProgress.
        if (loading)
        {
            loadingDialog.show();
        }
        else
        {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showErrorInfo(int type, String info, String tag)
    {
        ViewInject.toast(aty, info);
        // Example: a load-more moved page from 2 to 3 and failed, so page goes back to 2 and the
        // next onMoreAsked asks for 3 again; refresh failures leave page unchanged.
        if (loadingMore && page > 1)
        {
            page--;
        }
        loadingMore = false;
        // 取消进度条的更新
        hideProgress();
    }

    @Override
    public void onSuccess(Object obj)
    {
        // Only HttpRequestMessage replies give feedback, as a toast of their message.
        if (obj instanceof HttpRequestMessage)
        {
            HttpRequestMessage msg = (HttpRequestMessage) obj;
            ViewInject.toast(aty, msg.getMessage());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the loading animation so it does not keep running after the screen is gone.
        hideProgress();
    }

    @Override
    public void onTaskUpdate(int loadType, int totalCount, Object obj)
    {
        // The spinner is stopped for every update, including the search-key result.
        hideProgress();
        // Load type -1 carries the saved search keys instead of results; totalCount is not read
        // for it.
        if (loadType == -1)
        {
            if (obj instanceof List<?>)
            {
                List<String> historyTags = (List<String>) obj;
                showHistoryTags(historyTags);
            }

            return;
        }

        if (obj instanceof List<?>)
        {
            List<CircleDynamicBean> data = (List<CircleDynamicBean>) obj;
            // 保存新的页数
            totalPages = totalCount;
            loadingMore = false;

            if (loadType == LOAD_TYPE_REFRESH)
            {
                // A refresh replaces the items and registers the more listener again, so paging
                // works after a finished list.
                adapter.setItems(data);
                recyclerView.setupMoreListener(this, 1);
            }
            else if (loadType == LOAD_TYPE_MORE)
            {
                // Appended in place to the adapter's own list; notifyDataSetChanged below redraws
                // it.
                adapter.getItems().addAll(data);
            }

            // Example: page 1 with totalCount 1 hides the load-more spinner at once; with
            // totalCount 3 it stays until page 3 arrives.
            if (page >= totalPages)
            {
                recyclerView.hideMoreProgress();
            }

            adapter.notifyDataSetChanged();
            // Results take the screen and the history tags are hidden.
            recyclerView.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskResult(int position, Object obj, MoliTaskBean taskBean, int calssType)
    {
        // Class type 0 with a UserBasicInfo reply is a completed like: that user joins the item's
        // like list and its count rises by one.
        if (calssType == 0)
        {
            if (obj instanceof UserBasicInfo)
            {

                CircleDynamicBean Circle = (CircleDynamicBean) adapter.getItems().get(position);
                Circle.getLove_array().add((UserBasicInfo) obj);
                Circle.setLove_num(Circle.getLove_num() + 1);

                adapter.notifyItemChanged(position);
            }
        }

        if (taskBean != null)
        {
            MoliUtils.showTaskToast(aty, taskBean);
        }
    }

    @Override
    public void onTaskStatus(int position, String userId, int errorType)
    {
        // errorType 0 removes the first like entry whose member id, as text, equals userId, then
        // lowers the count without going below zero.
        if (errorType == 0)
        {
            CircleDynamicBean circleDynamicBean = (CircleDynamicBean) adapter.getItems().get(position);
            List<UserBasicInfo> userList = circleDynamicBean.getLove_array();
            boolean isRemove = false;
            for (int i = 0; i < userList.size(); i++)
            {
                if (userId.equals(String.valueOf(userList.get(i).getMem_userid())))
                {
                    isRemove = true;
                    userList.remove(i);
                    break;
                }
            }
            if (isRemove)
            {
                if (circleDynamicBean.getLove_num() > 0)
                {
                    circleDynamicBean.setLove_num(circleDynamicBean.getLove_num() - 1);
                }

                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onTaskMessage(String message, int position)
    {
        // Removes the item at position from the adapter's list and redraws the whole list.
        List<CircleDynamicBean> dynamicBeans = adapter.getItems();
        dynamicBeans.remove(position);
        adapter.setItems(dynamicBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示搜索历史记录
     */
    @SuppressLint("NewApi")
    private void showHistoryTags(List<String> tagList)
    {
        if (historyLayout != null)
        {
            // Old tags are cleared so repeated key loads do not stack.
            historyLayout.removeAllViews();
        }

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each tag gets a 10 dp left and top margin; all tags share this one params object.
        final int margin = DensityUtils.dip2px(aty, 10.0F);
        lp.setMargins(margin, margin, 0, 0);

        for (int i = 0; i < tagList.size(); i++)
        {
            CheckedTextView checkedTextView = new CheckedTextView(this);
            checkedTextView.setId(i);
            checkedTextView.setText(tagList.get(i));
            checkedTextView.setTextSize(DensityUtils.dip2px(aty, 4.0F));
            checkedTextView.setTextColor(getResources().getColor(R.color.black_9));
            checkedTextView.setBackground(getResources().getDrawable(R.drawable.button_tv_like_bg));

            checkedTextView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // A tap copies the tag into the search box and runs a first-page search of it
                    // with the current type.
                    CheckedTextView ta = (CheckedTextView) v;
                    keyword = ta.getText().toString();
                    searchEditText.setText(keyword);

                    page = 1;
                    // 搜索关键字
                    searchPresenter.searchArticles(LOAD_TYPE_REFRESH, page, keyword, searchType);
                    showProgress();
                }
            });

            historyLayout.addView(checkedTextView, lp);
        }
    }

    @Override
    public void onSearchClick(View v)
    {
        // Unlike doSearch, an empty box is still sent to the presenter.
        keyword = searchEditText.getText().toString();
        page = 1;
        // 搜索关键字
        searchPresenter.searchArticles(LOAD_TYPE_REFRESH, page, keyword, searchType);
        showProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // 帖子回复返回结果
                case 7:
                    keyword = searchEditText.getText().toString();
                    // Flag 0 means the returned circleItem replaces the item with the same id; any
                    // other flag reruns the box text as a first-page search.
                    int flag = data.getIntExtra("return_flag", 0);
                    if (flag == 0)
                    {
                        // 获取上一页面的圈子对象
                        CircleDynamicBean circleItem = (CircleDynamicBean) data.getSerializableExtra("circleItem");

                        List<CircleDynamicBean> listCircle = adapter.getItems();
                        int i = 0;
                        // i tracks the index of circle; the loop stops at the first matching id,
                        // and nothing changes if none matches.
                        for (CircleDynamicBean circle : listCircle)
                        {
                            // 搜索结果中存在该Item，重新刷新Item
                            if (circle.getId().equals(circleItem.getId()))
                            {
                                // 替换原始item中的对象
                                listCircle.set(i, circleItem);

                                adapter.notifyDataSetChanged();
                                break;
                            }

                            i = i + 1;
                        }
                    }
                    else
                    {
                        page = 1;
                        // 搜索关键字
                        searchPresenter.searchArticles(LOAD_TYPE_REFRESH, page, keyword, searchType);
                        showProgress();
                    }

                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFollow(int isFans, int fansId, int focusUserId)
    {
        // Each follow tap overwrites these three fields on the shared request before sending it
        // with code 11.
        dataHttp.setIs_fans(isFans);
        dataHttp.setFans_id(fansId);
        dataHttp.setFocus_userid(focusUserId);

        focusRequest.sendDataHttp(dataHttp, 11);
    }

}
