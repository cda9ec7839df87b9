/*
 * Shows the signed-in user's messages as a paged list that loads with request code 18 through
 * CalroviaUserPresenter and returns results to onSuccess. Tapping a row either deletes it locally
 * and posts a ShopPresenter request with code 9, or marks it read and opens MoliMessageDetail with
 * the message copied into a CircleDynamicBean. Swipe-to-refresh, scrolling to the end, and a
 * broadcast with action 131090 all work on the shared page, pageCount and messageList fields. The
 * single shopHttp object is reused, and its id, is_look and isdel are overwritten on every tap.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliPersonMessageBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.circle.widgets.DividerDecoration;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.widget.slide.DividerItemDecoration;
import com.zc.molihealth.ui.widget.slide.PersonMessageAdapter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MoliPersonMessage extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, CustomBroadcastReceiver.OnIndexListener, BaseCallback {

    /**
     * Page most recently requested; reset to 1 by refresh and by the 131090 broadcast, advanced by
     * onMoreAsked.
     */
    private int page = 1;

    /**
     * Page total taken from each MoliPersonMessageBean; while it is 0, onMoreAsked requests
     * nothing.
     */
    private int pageCount = 0;

    private PersonMessageAdapter adapter = null;

    /**
     * Request body holding sign, userid and the current page number for each fetch.
     */
    private BaseUser user;

    private LoadingAnimator progressAnimator;

    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;

    /**
     * Accumulates all loaded pages. The adapter is given this list, so its positions match the
     * indices used in the click handler.
     */
    private List<MoliPersonMessageBean.MessagelistBean> messageList;

    private CustomBroadcastReceiver receiver;

    private LinearLayoutManager layoutManager;

    private TextView emptyText;

    private ShopPresenter presenter;

    private CalroviaUserPresenter dataLoader;

    /**
     * Shared request body for read and delete actions; carries sign and userid, plus per-tap
     * fields set in setItemClickListener.
     */
    private ShopHttp shopHttp;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_order_select_address);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
    }

    @Override
    public void initData() {
        super.initData();

        User user = UserUtils.getUser(aty);

        this.user = new BaseUser();
        this.user.setSign(user.getSign());
        this.user.setUserid(user.getUserid());
        // The first request asks for page 1.
        this.user.setPages(page);

        shopHttp = new ShopHttp();
        shopHttp.setSign(user.getSign());
        shopHttp.setUserid(user.getUserid());

        receiver = new CustomBroadcastReceiver(aty, this);

        presenter = new ShopPresenter(aty, this);

        messageList = new ArrayList<>();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        ImageView progressbar = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressAnimator = new LoadingAnimator(progressbar.getContext(), R.drawable.progress_vehicle_animation, progressbar);

        layoutManager = new LinearLayoutManager(aty);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);

        recyclerView.addItemDecoration(new DividerItemDecoration(aty.getResources().getColor(R.color.line_long_one)));
        // Stretches the loading-more footer to the full list width.
        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        recyclerView.addItemDecoration(new DividerDecoration(
                (int) aty.getResources().getDimension(R.dimen.base1dp), true));

        recyclerView.setRefreshListener(this);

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

        emptyText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
        emptyText.setText("亲,你还没有收到任何消息~");
        // The first load passes true so the loading animation is shown; later reloads pass false.
        loadData(true);
    }


    /**
     * loading only controls the animation; every call reinstalls the more-listener with a
     * threshold of 1 and creates a fresh presenter that onMoreAsked reuses.
     */
    private void loadData(boolean loading) {

        if (loading) {
            showLoading();
        }

        recyclerView.setupMoreListener(this, 1);
        dataLoader = new CalroviaUserPresenter(aty, this);
        dataLoader.fetchData(user, 18);
    }

    /**
     * Called after every non-empty page, so the listener is installed on the current adapter even
     * when the adapter was just created.
     */
    private void setItemClickListener() {
        adapter.setOnItemClickListener(new PersonMessageAdapter.OnMessageClickListener() {
            @Override
            public void onItemClick(View view, String position, boolean isDelete) {
                // The adapter reports the position as a string, which is parsed into an index into
                // messageList; a non-numeric string would throw NumberFormatException.
                int pos = Integer.parseInt(position);
                MoliPersonMessageBean.MessagelistBean messageItem = messageList.get(pos);
                // id and is_look are set before branching, so both delete and open send this
                // message's id as read.
                shopHttp.setId(messageList.get(pos).getId());
                shopHttp.setIs_look(1);

                if (isDelete) {

                    // Deletion is applied to the list at once, before request code 9 with isdel 1
                    // is posted, and the result of that request is not awaited.
                    shopHttp.setIsdel(1);
                    messageList.remove(pos);
                    adapter.notifyItemRangeRemoved(pos, 1);
                    // The full rebind is queued onto the UI thread from a separate thread, so it
                    // runs after this handler returns and refreshes the positions of the rows
                    // below the removed one.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();

                    presenter.postShopRequest(shopHttp, 9);

                } else {

                    // Marks the row read locally before leaving, so the list can redraw it as read
                    // when the detail screen returns.
                    messageList.get(pos).setIs_look(1);

                    shopHttp.setIsdel(0);

                    MoliPersonMessageBean.MessagelistBean vo = messageList.get(pos);

                    CircleDynamicBean dInfo = new CircleDynamicBean();

                    dInfo.setContent(vo.getContent());

                    dInfo.setMsg_content(vo.getMsg_content());
                    // Copies the fields of the message into a CircleDynamicBean. The id comes from
                    // article_id, create_time from article_time, and upload_time from the
                    // message's create_time.
                    dInfo.setId(vo.getArticle_id() + "");
                    dInfo.setMem_userid(vo.getAdd_userid() + "");
                    dInfo.setMem_headpic(vo.getMem_headpic());

                    dInfo.setType_data(vo.getType_data());
                    dInfo.setCreate_time(vo.getArticle_time());
                    dInfo.setUpload_time(vo.getCreate_time());

                    dInfo.setPic_path(vo.getPic_path());
                    dInfo.setContentjson(vo.getContentjson());

                    dInfo.setContent(vo.getContent());
                    dInfo.setComment_num(vo.getComment_num());
                    dInfo.setLove_num(vo.getLove_num());
                    dInfo.setIs_gov(vo.getIs_gov());
                    dInfo.setIsblack(vo.getIsblack());

                    dInfo.setLove_array(vo.getLove_array());
                    dInfo.setMem_name(vo.getMem_name());

                    Intent intent = new Intent(aty, MoliMessageDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userShop", shopHttp);
                    bundle.putSerializable("circleItem", dInfo);
                    intent.putExtras(bundle);
                    // Request code 7; onActivityResult checks only the result code, which must
                    // also be 7.
                    startActivityForResult(intent, 7);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 7) {
            // Reapplies the same list so the row marked read before opening the detail screen is
            // redrawn.
            adapter.setMessages(messageList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        showActivity(aty, MoliPersonGoodsAddress.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        receiver.unregister();
    }

    @Override
    protected void onStart() {
        super.onStart();

        titleText.setText("我的消息");
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPageEnd pairs with the onPageStart in onResume under the same page name for Umeng page
        // tracking.
        MobclickAgent.onPageEnd("个人");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人");
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void showProcess(boolean loading) {

    }

    @Override
    public void showErrorInfo(int http_flag, String message, String error) {

        // Writes the message into the empty view's tv_info text and swaps the progress view for
        // the empty view.
        if (recyclerView != null) {
            emptyText.setText(message);
            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
        }

        // Also hides the list, shows the no-network image, and makes tapping it start a delayed
        // refresh.
        if (recyclerView.getEmptyView() != null) {

            hideLoading();

            recyclerView.getProgressView().setVisibility(View.GONE);
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            recyclerView.getRecyclerView().setVisibility(View.GONE);

            ImageView imageButton = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);

            TextView textView = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);

            imageButton.setImageResource(R.mipmap.pic_nonetwork);
            textView.setText(message);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }

        // An empty adapter is attached when none exists yet, so the list has an
        // adapter after a failed first load.
        if (adapter == null) {
            adapter = new PersonMessageAdapter(aty, messageList);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSuccess(Object result) {

        // Only a message page hides the loading animation; an HttpRequestMessage (such as a delete
        // result) just shows its text as a toast.
        if (result instanceof MoliPersonMessageBean) {

            hideLoading();

            MoliPersonMessageBean vo = (MoliPersonMessageBean) result;
            // Page total from the response; for example, pageCount 3 lets onMoreAsked fetch pages
            // 2 and 3.
            pageCount = vo.getPagesize();

            if (vo != null) {

                List<MoliPersonMessageBean.MessagelistBean> list =
                        vo.getDatalist();

                // A null or empty datalist leads to showEmpty on any page, not only on the first.
                if (list != null && list.size() > 0) {

                    messageList.addAll(list);

                    if (adapter == null) {
                        adapter = new PersonMessageAdapter(aty, messageList);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setMessages(messageList);
                        adapter.notifyDataSetChanged();
                    }

                    setItemClickListener();
                } else
                    showEmpty();

            }

            // Once page reaches pageCount, the loading-more footer is hidden.
            if (page >= pageCount) {
                recyclerView.hideMoreProgress();
            }

        } else if (result instanceof HttpRequestMessage) {
            HttpRequestMessage requestMessage = (HttpRequestMessage) result;

            ViewInject.toast(aty, requestMessage.getMessage());
        }
    }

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
        if (progressAnimator != null && progressAnimator.isShowing()) {
            progressAnimator.dismiss(false);
        }
    }

    @Override
    public void onIndexSuccess(Intent intent) {
        // Only action 131090 is handled. Unlike onRefresh it runs at once, with no two-second
        // delay; a missing extra reads as 0 and is ignored.
        switch (intent.getIntExtra("action", 0)) {
            // Reloads from page 1 after clearing messageList, without the loading
            // animation.
            case 131090:
                page = 1;
                user.setPages(page);
                messageList.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadData(false);
                break;
        }
    }

    @Override
    public void onMoreAsked(int maxLastVisiblePosition, int dy, int lastVisibleItemPosition) {
        // After 2000 ms, requests the next page only if one remains, reusing the presenter stored
        // by the last loadData.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (page < pageCount) {
                    page++;
                    user.setPages(page);
                    dataLoader.fetchData(user, 18);
                }
            }
        }, 2000);
    }

    @Override
    public void onRefresh() {
        // Delays 2000 ms, then restarts from page 1 with an empty list and no animation, and stops
        // the swipe indicator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                user.setPages(page);
                messageList.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadData(false);
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Creates an adapter if needed and attaches it again on every call, shows the empty view, and
     * resets its text to the default no-messages line, replacing any earlier error message.
     */
    private void showEmpty() {
        if (adapter == null)
            adapter = new PersonMessageAdapter(aty, messageList);

        recyclerView.getEmptyView().setVisibility(View.VISIBLE);
        emptyText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
        emptyText.setText("亲,你还没有收到任何消息~");

        recyclerView.setAdapter(adapter);
    }
}
