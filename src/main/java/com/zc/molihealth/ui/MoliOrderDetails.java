/*
 * Shows one order, identified by the orderNo extra, through an OrderServicePresenter that initData
 * builds and initWidget asks for details. The answer arrives in onSuccess, which fills the text
 * views, maps the order state to a label and decides whether the unsubscribe button appears. A
 * paid order also closes the MoliPlayBusiness screen in the activity stack and broadcasts its
 * state. Page views are reported to analytics between onResume and onPause.
 */
package com.zc.molihealth.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.KJActivityStack;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliOrderDetailBean;
import com.zc.molihealth.ui.presenter.OrderServicePresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.utils.DateUtils;

/**
 * 订单详情
 */
public class MoliOrderDetails extends TitleBarActivity implements BaseCallback {

    @BindView(id = R.id.tv_orderstate)
    private TextView orderStateView;//订单状态

    @BindView(id = R.id.tv_orderno)
    private TextView orderNoView;//订单号

    @BindView(id = R.id.tv_effective_time)
    private TextView effectiveTimeView;//有效期

    @BindView(id = R.id.tv_product_name)
    private TextView productNameView;//产品名称

    @BindView(id = R.id.tv_product_description)
    private TextView productDescView;//产品介绍

    @BindView(id = R.id.btn_unsubscribe, click = true)
    private Button unsubscribeButton;//退订

    private CustomDialog confirmDialog;//提示弹窗

    /**
     * Starts as an empty bean and is replaced by each successful result; sendPaySuccessBroadcast
     * reads its state.
     */
    private MoliOrderDetailBean orderDetail;//订单详情

    private OrderServicePresenter presenter;//订单详情请求

    private String orderNo = "";//订单号

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_my_order_details);
    }

    @Override
    public void initData() {
        super.initData();
        // Null when the extra is absent; it is passed to OrderServicePresenter as is.
        orderNo = getIntent().getStringExtra("orderNo");
        orderDetail = new MoliOrderDetailBean();
        // Must exist before initWidget, which calls getOrderDetail on it.
        presenter = new OrderServicePresenter(aty, this, orderNo);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        presenter.getOrderDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("订单详情");
        menuImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_img_back:
                finish();
                break;
            case R.id.btn_unsubscribe://退订
                showUnsubscribeDialog();
                break;
        }
    }

    @Override
    public void showProcess(boolean flag) {

    }

    @Override
    public void showErrorInfo(int code, String errorInfo, String errorMessage) {

    }

    /**
     * 请求成功时回调方法
     *
     * @param object
     */
    @Override
    public void onSuccess(Object object) {
        // Order state 2 reads paid, 4 reads unsubscribed, and any other value, for example 1 or 3,
        // reads payment failed. A String result is shown as a toast instead.
        if (object instanceof MoliOrderDetailBean) {
            orderDetail = (MoliOrderDetailBean) object;
            //订单状态
            if (orderDetail.getOrder_state() == 2) {
                orderStateView.setText("已支付");
                // Only a paid order closes the MoliPlayBusiness activity and sends the broadcast.
                KJActivityStack.create().finishActivity(MoliPlayBusiness.class);
                sendPaySuccessBroadcast();//通知首页订单支付状态
            } else if (orderDetail.getOrder_state() == 4) {
                orderStateView.setText("已退订");
            } else {
                orderStateView.setText("支付失败");
            }
            // Start and end are joined by 至: dates S and E give formatDate(S) + 至 + formatDate(E).
            String effectiveTime = DateUtils.formatDate(orderDetail.getEffective_time()) + "至"
                    + DateUtils.formatDate(orderDetail.getAead_time());//有效时间

            orderNoView.setText(orderDetail.getId());//订单号
            productNameView.setText(orderDetail.getPackage_name());//产品名称
            effectiveTimeView.setText(effectiveTime);//有效期至
            productDescView.setText(orderDetail.getBusiness_introduce());//产品介绍

            //支付方式为3或4时可退订
            if (orderDetail.getPay_mode() == 3 || orderDetail.getPay_mode() == 4) {
                // Pay modes 3 and 4 show the button. An unsubscribed order keeps it visible but
                // disabled with the label 已退订; any other state leaves it active.
                if (orderDetail.getOrder_state() == 4) {//订单状态 4.已退订
                    unsubscribeButton.setEnabled(false);
                    unsubscribeButton.setText("已退订");
                } else {
                    unsubscribeButton.setEnabled(true);
                    unsubscribeButton.setText("退订");
                }
                unsubscribeButton.setVisibility(View.VISIBLE);
            } else {
                // Any other pay mode removes the button from the layout.
                unsubscribeButton.setVisibility(View.GONE);
            }
        } else if (object instanceof String) {
            String errorInfo = (String) object;
            ViewInject.toast(aty, errorInfo);
        }
    }

    /**
     * 通知首页订单支付状态
     */
    private void sendPaySuccessBroadcast() {
        Intent intent = new Intent();
        // A custom action, so only receivers registered for this exact string get it.
        intent.setAction("ACTION_INDEX_SUCCESS");
        intent.putExtra("action", 131126);
        // play_state is always 2, because this method is called only from the paid branch of
        // onSuccess.
        intent.putExtra("play_state", orderDetail.getOrder_state());
        sendBroadcast(intent);
    }

    /**
     * 退订提示框
     */
    private void showUnsubscribeDialog() {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        builder.setTitle("退订提示")
                .setMessage("如果退订，将享受不了示例平台提供的电话医生服务！")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                });
        // Both buttons dismiss through confirmDialog, which is assigned before show, so the field
        // is set by the time either button is tapped.
        confirmDialog = builder.create();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and pause pair with page start and resume in onResume under the same name, so
        // analytics counts the time on this screen between them.
        MobclickAgent.onPageEnd("订单详情");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("订单详情");
        MobclickAgent.onResume(this);
    }
}
