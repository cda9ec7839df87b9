/*
 * Shows one order's details fetched from the server, and lets the user unsubscribe. onCreate takes
 * the order number from the Intent, falling back to the logged-in user's order, binds the views
 * and requests the detail through AppContext.requestJsonWithErrorListener. Both network outcomes
 * meet in onDetailLoaded: the success listener passes the JSON and the error listener passes null.
 * Unsubscribing runs from the button to a confirmation dialog to requestUnsubscribe; on a
 * successful reply the detail is requested again and a refresh broadcast is sent. Every callback
 * is a static nested class holding the activity.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppManager;
import net.tortavia.app.ui.bean.OrderInfo;
import net.tortavia.custom.dialog.PromptDialog;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.bean.User;

import org.json.JSONObject;

public class MyOrderDetails extends BaseActivity implements View.OnClickListener {

    AppContext appContext;
    private User user;
    private OrderInfo orderInfo;
    /**
     * Stored in a field so the dialog's button listeners can dismiss it.
     */
    PromptDialog dialog;

    private TextView titleView;
    private ImageView headPicView;
    private ImageView leftMenuView;
    private TextView stateView;
    private TextView orderNoView;
    private TextView effectiveTimeView;
    private TextView productNameView;
    private TextView productDescView;
    private Button unsubscribeButton;

    /**
     * Sent as the orderid parameter of every detail request.
     */
    private String orderNo = "";

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tv_head_name);
        leftMenuView = (ImageView) this.findViewById(R.id.ivLeftMenu);
        headPicView = (ImageView) this.findViewById(R.id.iv_headpic);

        stateView = (TextView) this.findViewById(R.id.tv_orderstate);
        orderNoView = (TextView) this.findViewById(R.id.tv_orderno);
        effectiveTimeView = (TextView) this.findViewById(R.id.tv_effective_time);
        productNameView = (TextView) this.findViewById(R.id.tv_product_name);
        productDescView = (TextView) this.findViewById(R.id.tv_product_description);

        unsubscribeButton = (Button) this.findViewById(R.id.btn_unsubscribe);
        unsubscribeButton.setOnClickListener(this);

        titleView.setText("订单详情");
        leftMenuView.setImageResource(R.drawable.family_back);
        headPicView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_details);
        appContext = (AppContext) getApplicationContext();
        // The logged-in user supplies the uid for both requests and the fallback order number.
        user = appContext.getLoginUser();

        // A single OrderInfo is filled again by parseJson on each detail load, including the
        // reload after unsubscribing.
        orderInfo = new OrderInfo();

        Intent i = this.getIntent();
        if (i != null) {
            orderNo = i.getStringExtra("orderNo");
            // A missing or empty extra falls back to the user's current order number.
            if (orderNo == null || orderNo.equals("")) {
                orderNo = user.getOrderNo();
            }
        }

        initViews();
        requestDetail();
    }

    private void requestDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "detail");
        // Appending "" turns the uid into the String value the params map needs.
        params.put("userid", user.getUid() + "");
        params.put("orderid", orderNo);

        appContext.requestJsonWithErrorListener("http://api.example:8866/act/json_201411/order.jsp", params,
                new OrderDetailSuccessListener(this),
                new OrderDetailErrorListener(this));
    }

    /**
     * A null object means the request failed. Otherwise the "type" flag decides between filling
     * the views and toasting the server's "msg". State 2 reads paid, 4 reads unsubscribed, and
     * every other state reads payment failed.
     */
    final void onDetailLoaded(JSONObject jObject) {
        if (jObject != null) {// 成功
            if (jObject.optBoolean("type")) {// 服务器返回的状态也成功
                orderInfo.parseJson(jObject.optJSONObject("order"));
                String etInfo = "";
                if (orderInfo.getState() == 2) {
                    stateView.setText("已支付");
                    // A paid order also closes another activity tracked by AppManager and sends
                    // the refresh broadcast.
                    AppManager.getAppManager().finishActivity(MoliPlayBusiness.class);
                    sendRefreshBroadcast();
                } else if (orderInfo.getState() == 4) {
                    stateView.setText("已退订");
                } else {
                    stateView.setText("支付失败");
                }

                if (orderInfo.getStartTime() != null) {
                    // Keeps the first ten characters, so a value shaped yyyy-MM-dd HH:mm:ss shows
                    // as yyyy-MM-dd. Shorter strings make substring throw.
                    etInfo += orderInfo.getStartTime().substring(0, 10) + "至";// 生效时间
                }
                if (orderInfo.getEndTime() != null) {
                    etInfo += orderInfo.getEndTime().substring(0, 10);// 到期时间
                }

                orderNoView.setText(orderInfo.getOrderNo());
                productNameView.setText(orderInfo.getProductName());
                effectiveTimeView.setText(etInfo);
                productDescView.setText(orderInfo.getDescription());
                // 仅类型 3 和 4 显示退订按钮
                if (orderInfo.getType() == 3
                        || orderInfo.getType() == 4) {
                    // For those types, state 4 disables the button and labels it unsubscribed; any
                    // other state enables it for unsubscribing.
                    if (orderInfo.getState() == 4) {
                        unsubscribeButton.setEnabled(false);
                        unsubscribeButton.setText("已退订");
                    } else {
                        unsubscribeButton.setEnabled(true);
                        unsubscribeButton.setText("退订");
                    }
                    unsubscribeButton.setVisibility(View.VISIBLE);
                } else {
                    unsubscribeButton.setVisibility(View.GONE);
                }

            } else {// 服务器错误
                ToastUtils.showToast(appContext, jObject.optString("msg"));
            }
        } else {// 请求失败。
            ToastUtils.showToast(appContext, "没有请求到网络数据。");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the unsubscribe button is wired to this listener, and other ids fall through.
        switch (v.getId()) {
            case R.id.btn_unsubscribe://退定
                showUnsubscribeDialog();
                break;
            default:
                break;
        }
    }

    public void openMenu(View view) {
        this.finish();
    }

    /**
     * Touching outside does not close the dialog, so it ends only through one of its two buttons,
     * each of which dismisses the stored dialog.
     */
    private void showUnsubscribeDialog() {
        PromptDialog.Builder builder = new PromptDialog.Builder(this);
        builder.setTitle("退订提示")
                .setMessage("如果退订，将享受不了示例平台提供的电话医生服务！")
                .setPositiveButton("是", new UnsubscribeConfirmListener(this))
                .setNegativeButton("否", new UnsubscribeCancelListener(this));
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The parameters carry only the action and the user id, and the reply goes to the unsubscribe
     * listeners.
     */
    final void requestUnsubscribe() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "unOrderProduct");
        params.put("userid", user.getUid() + "");

        appContext.requestJsonWithErrorListener("http://api.example:8866/act/json_201411/jhff.jsp", params,
                new UnsubscribeSuccessListener(this), new UnsubscribeErrorListener(this));
    }

    /**
     * Sends an implicit broadcast with a fixed action string and an integer "action" extra for
     * receivers registered on that action.
     */
    final void sendRefreshBroadcast(){
        Intent closebroadcast = new Intent();
        closebroadcast.setAction("com.zc.molihealth.INDEX");
        closebroadcast.putExtra("action", 131126);
        sendBroadcast(closebroadcast);
    }

    static class OrderDetailSuccessListener implements Response.Listener<JSONObject> {
        /**
         * Each listener holds the activity to call back into it on the main thread, where Volley
         * delivers responses.
         */
        final MyOrderDetails activity;

        OrderDetailSuccessListener(MyOrderDetails activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            activity.onDetailLoaded(response);
        }
    }

    static class OrderDetailErrorListener implements Response.ErrorListener {
        final MyOrderDetails activity;

        OrderDetailErrorListener(MyOrderDetails activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error is passed on as null, which onDetailLoaded shows as the no-data
            // toast.
            activity.onDetailLoaded(null);
        }
    }

    static class UnsubscribeConfirmListener implements DialogInterface.OnClickListener {
        final MyOrderDetails activity;

        UnsubscribeConfirmListener(MyOrderDetails activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the request goes out, so it cannot be confirmed
            // twice.
            activity.dialog.dismiss();
            activity.requestUnsubscribe();
        }
    }

    static class UnsubscribeCancelListener implements DialogInterface.OnClickListener {
        final MyOrderDetails activity;

        UnsubscribeCancelListener(MyOrderDetails activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.dialog.dismiss();
        }
    }

    /** 退订的结果: 成功后重新读订单, 并通知首页刷新 */
    static class UnsubscribeSuccessListener implements Response.Listener<JSONObject> {
        final MyOrderDetails activity;

        UnsubscribeSuccessListener(MyOrderDetails activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The server's message is toasted whatever the outcome, and a true "type" reloads the
            // detail so the page shows the new state.
            ToastUtils.showToast(activity.appContext, response.optString("msg"));
            if (response.optBoolean("type")) {
                activity.requestDetail();
                activity.sendRefreshBroadcast();
            }
        }
    }

    static class UnsubscribeErrorListener implements Response.ErrorListener {
        final MyOrderDetails activity;

        UnsubscribeErrorListener(MyOrderDetails activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any Volley error shows a fixed unsubscribe-failed toast, and the page is left
            // unchanged.
            ToastUtils.showToast(activity.appContext, "退订失败。");
        }
    }
}
