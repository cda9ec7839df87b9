/*
 * Shows a single circle post, passed in through the launching intent, as a one-row vertical list
 * and sends a shop request for it. When that request answers with an HttpRequestMessage, the
 * screen returns the post to its caller as an activity result. Results that come back with request
 * code 7 replace the matching post in the adapter's list by id. Both directions use the same
 * circleItem and return_flag extras.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.CircleDynamicAdapter;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.circle.widgets.DividerDecoration;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.widget.slide.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MoliMessageDetail extends TitleBarActivity implements BaseCallback {
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list given to the adapter. It starts with exactly the one post from the intent, and
     * the shop response never adds rows to it.
     */
    private List<CircleDynamicBean> messages;
    private CircleDynamicAdapter adapter;
    private ShopHttp shop;
    private CircleDynamicBean circleItem;
    private TypedArray typedArray;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_message_detai);
    }

    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("我的消息");
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        super.initData();
        // Both extras must be present: getExtras() is dereferenced directly, so starting this
        // screen without extras throws, and each cast needs the serializable type shown.
        shop = (ShopHttp) getIntent().getExtras().getSerializable("userShop");
        circleItem = (CircleDynamicBean) getIntent().getExtras().getSerializable("circleItem");
        messages = new ArrayList<>();
        messages.add(circleItem);

        loadMessages();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        //布局模式默认是线性，LinearLayoutManager.HORIZONTAL为横向，LinearLayoutManager.VERTICAL为纵向
        layoutManager = new LinearLayoutManager(aty);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //设置滑动回弹的效果 OVER_SCROLL_ALWAYS 总是打开；OVER_SCROLL_IF_CONTENT_SCROLLS 会滚动时才打开；OVER_SCROLL_NEVER 总是不打开
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);
        // Two decorations stack on each row: a line in the line_long_one colour and a divider one
        // base1dp thick.
        recyclerView.addItemDecoration(new DividerItemDecoration(aty.getResources().getColor(R.color.line_long_one)));
        // Stretches the load-more progress view across the full width of the list.
        recyclerView.getMoreProgressView().getLayoutParams().width = LayoutParams.MATCH_PARENT;
        recyclerView.addItemDecoration(new DividerDecoration((int) aty.getResources().getDimension(R.dimen.base1dp), true));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A move into a non-idle state pauses the pictures; settling back to idle resumes
                // them.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });

        adapter = new CircleDynamicAdapter(aty);
        recyclerView.setAdapter(adapter);
        // The adapter gets the one-item list built in initData, so initData must have run before
        // this point or the list is still null.
        adapter.setData(messages);
    }

    private void loadMessages() {
        ShopPresenter presenter = new ShopPresenter(aty, this);
        // Sends the shop from the intent with action code 9. The reply comes back through
        // showErrorInfo or onSuccess.
        presenter.postShopRequest(shop, 9);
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
    public void showErrorInfo(int errorCode, String job, String errorInfo) {
        // Only the job text is shown in the toast; the error code and error detail are dropped.
        ViewInject.toast(aty, job);
    }

    @Override
    public void onSuccess(Object data) {
        // Replies of any other type set no result.
        if (data instanceof HttpRequestMessage) {
            HttpRequestMessage message = (HttpRequestMessage) data;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("return_flag", 0);
            bundle.putSerializable("circleItem", circleItem);
            intent.putExtras(bundle);
            // Result code 7 with return_flag 0 and the unchanged circleItem is the same shape that
            // onActivityResult below accepts, so a caller can swap the item in place.
            setResult(7, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Everything, including the super call, is skipped unless the child screen reported
        // RESULT_OK.
        if (resultCode == aty.RESULT_OK) {
            switch (requestCode) {
                case 7: {
                    // A missing return_flag reads as 0, so it also takes the replace path.
                    int resultFlag = data.getIntExtra("return_flag", 0);
                    if (resultFlag == 0) {
                        CircleDynamicBean circleitem = (CircleDynamicBean) data.getSerializableExtra("circleItem");
                        List<CircleDynamicBean> circleList = adapter.getData();
                        int position = 0;
                        for (CircleDynamicBean circle : circleList) {
                            // Posts are matched by id with equals, so a post with a null id throws
                            // here. Only the first match is replaced, and then the loop stops.
                            if (circle.getId().equals(circleitem.getId())) {
                                // Replaces the entry in the list returned by getData, then redraws
                                // every row with notifyDataSetChanged.
                                circleList.set(position, circleitem);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                            position++;
                        }
                    }
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
