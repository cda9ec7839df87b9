/*
 * Handles ordering and payment for an OrderCallback. JSON posts for the profile, order creation,
 * SMS code and code submission go through one KJHttp and share the reply scheme: code 0 success,
 * code 3 expired session, anything else the server's message. Before each of these posts,
 * initParams rebuilds the request beans, so every call carries the current user's id and sign and
 * none of an earlier call's fields. WeChat Pay prepay runs in an AsyncTask that reports to onMap.
 * Alipay runs on a worker thread and returns through the handler to onPay.
 */
package com.zc.molihealth.ui.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.alipay.sdk.pay.AlipayPayResult;
import com.zc.molihealth.alipay.sdk.pay.util.PayParamsBuilder;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliOrderInfoBean;
import com.zc.molihealth.ui.bean.MoliProductBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.OrderHttp;
import com.zc.molihealth.ui.presenter.OrderCallback;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;
import com.zc.molihealth.wxapi.WxApiClient;

import java.util.Map;

public class OrderPayRequest implements OrderPayApi {
    private KJHttp http = null;
    private Context context;
    /**
     * user and orderHttp are rebuilt together. user carries only id and sign. orderHttp also takes
     * the order fields each call sets.
     */
    private BaseUser user;
    private OrderHttp orderHttp;
    private OrderCallback view;

    public OrderPayRequest(Context context, OrderCallback view) {
        HttpConfig config = new HttpConfig();
        // Hours 0 to 12 and 22 to 23 give a cache time of 300, and hours 13 to 21 give 10. A time
        // string that can't be parsed counts as hour 0.
        int dataTime = StringUtils.toInt(StringUtils.getDataTime("HH"),0);
        if(dataTime <= 12 || dataTime >= 22){
            config.cacheTime = 300;
        }else{
            config.cacheTime = 10;
        }
        config.useDelayCache = true;
        http = new KJHttp(config);
        this.context = context;
        this.view = view;
        initParams();
    }

    /**
     * Requires a stored user, since its id and sign are read without a null check.
     */
    private void initParams() {
        User userObj = UserUtils.getUser(context);
        user = new BaseUser();
        orderHttp = new OrderHttp();
        user.setUserid(userObj.getUserid());
        user.setSign(userObj.getSign());

        orderHttp.setUserid(userObj.getUserid());
        orderHttp.setSign(userObj.getSign());
    }

    @Override
    public void loadProfile() {
        String uri = "https://api.service.example:8822/health-app/index/wo";
        initParams();
        // Only the user's id and sign are posted, taken from the BaseUser bean.
        final String json = JsonUtils.toJsonString(user);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookieString = headers.get("Set-Cookie");
                if (t != null) {
                    String jsonText = new String(t);
                    HttpRequestMessage message = JsonUtils
                            .parseObject(jsonText,
                                    HttpRequestMessage.class);
                    if (Integer.parseInt(message.getCode()) == 0) {
                        String jsonEntity = JsonUtils.parseJsonObject(jsonText).getString("");
                        MoliProductBean product = JsonUtils.parseObject(jsonEntity,MoliProductBean.class);
                        view.onSuccess(product);
                    } else if (Integer.parseInt(message.getCode()) == 3) {
                        SessionUtils.setLoginState(context,false);
                        view.onError(-1, context.getString(R.string.is_defeated));
                    }else{
                        view.onError(-1, message.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failures keep the library's error number but send an empty message.
                view.onError(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void createOrder(final MoliProductBean product) {
        String uri = "https://api.service.example:8822/health-app/index/order";
        initParams();
        // feesid from the product is the only field sent besides id and sign.
        orderHttp.setFeesid(product.getFeesid());
        final String json = JsonUtils.toJsonString(orderHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if(t != null && t.length() > 0){
                    HttpRequestMessage message = JsonUtils
                            .parseObject(t, HttpRequestMessage.class);
                    if (Integer.parseInt(message.getCode()) == 0) {
                        // On success the order field of the reply becomes a MoliOrderInfoBean for
                        // onOrder.
                        String jsonEntity = JsonUtils.parseJsonObject(t).getString("order");
                        MoliOrderInfoBean infoBean = JsonUtils.parseObject(jsonEntity,MoliOrderInfoBean.class);
                        view.onOrder(infoBean);
                    }else if (Integer.parseInt(message.getCode()) == 3) {
                            SessionUtils.setLoginState(context,false);
                            view.onError(-1, context.getString(R.string.is_defeated));
                    }else{
                        view.onError(-1, message.getMessage());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                view.onError(errorNo, "");
            }
        });
    }

    @Override
    public void sendSmsCode() {
        String uri = "https://api.service.example:8822/health-app/index/order/sms";
        initParams();
        // The SMS request posts just the user's id and sign. The server uses the session, not any
        // order field.
        final String json = JsonUtils.toJsonString(user);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if(t != null && t.length() > 0){
                    HttpRequestMessage message = JsonUtils
                            .parseObject(t,
                                    HttpRequestMessage.class);
                    if (message != null && Integer.parseInt(message.getCode()) == 0) {
                        // A success passes the server's message text to onText, as
                        // submitVerificationCode also does.
                        view.onText(message.getMessage());
                    }else if (Integer.parseInt(message.getCode()) == 3) {
                        SessionUtils.setLoginState(context,false);
                        view.onError(-1, context.getString(R.string.is_defeated));
                    }else{
                        view.onError(-1,  message.getMessage());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Failures in the SMS and code calls report -1, not the library's error number,
                // with an empty message.
                view.onError(-1,"");
            }
        });
    }

    @Override
    public void submitVerificationCode(String orderId, String code) {
        String uri = "https://api.service.example:8822/health-app/index/order/product";
        initParams();
        // These fields go onto the freshly rebuilt orderHttp, so the feesid from createOrder is
        // not sent with them.
        orderHttp.setOrderid(orderId);
        orderHttp.setVerificationcode(code);
        final String json = JsonUtils.toJsonString(orderHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if(t != null && t.length() > 0){
                    HttpRequestMessage message = JsonUtils
                            .parseObject(t,
                                    HttpRequestMessage.class);
                    if (message != null && Integer.parseInt(message.getCode()) == 0) {
                        view.onText(message.getMessage());
                    }else if (Integer.parseInt(message.getCode()) == 3) {
                        SessionUtils.setLoginState(context, false);
                        view.onError(-1, context.getString(R.string.is_defeated));
                    }else{
                        view.onError(-1, message.getMessage());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                view.onError(-1,"");
            }
        });
    }

    @Override
    public void startWechatPrepay(MoliProductBean order) {
        // Each call needs a new PrepayTask, because an AsyncTask instance can run only once.
        new PrepayTask().execute(order);
    }

    /** 支付宝支付 */
    @Override
    public void payWithAlipay(MoliProductBean product) {
        // 先获取需要签名的订单字符串
        final String signStr = product.getAli_key();
        // The product's fields become a parameter map, the map is joined into a query string, and
        // the signature of that map is appended after "&". The string handed to payV2 is therefore
        // the parameter string, an ampersand, then the result of sign.
        Map<String, String> params = PayParamsBuilder.buildParamMap("", product);
        String orderParam = PayParamsBuilder.buildParamString(params);
        final String sign = PayParamsBuilder.sign(params, signStr);
        final String signedOrder = orderParam + "&" + sign;

        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // context must be a KJActivity. PayTask takes an activity, and any other Context
                // fails with a ClassCastException on the pay thread.
                PayTask alipay = new PayTask((KJActivity)context);

                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(signedOrder, true);
                Message msg = new Message();
                // what 1 tells the handler this message carries an Alipay result map.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // payV2 returns only when the payment flow ends, so it runs on its own thread. Its result
        // comes back through handler on the thread that owns it.
        payThread.start();
    }

    /**
     * 获取微信预支付id等参数
     */
    private class PrepayTask extends AsyncTask<MoliProductBean, Void, Map<String, String>> {
        /**
         * Set in onPreExecute and dismissed in deliverResult; both run on the UI thread.
         */
        private ProgressDialog dialog;

        @Override
        protected Map<String, String> doInBackground(MoliProductBean... params) {
            // Runs on a background thread, so the network post and XML parsing stay off the UI
            // thread.
            Map<String, String> result = requestPrepayId(params);
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, String> map) {
            // onPostExecute runs on the UI thread, so the dialog is dismissed and onMap is called
            // there.
            deliverResult(map);
        }

        @Override
        protected void onPreExecute() {
            // Shows a blocking progress dialog before the background step starts. context must be
            // able to host a dialog, such as an activity.
            dialog = ProgressDialog.show(context,
                    context.getString(R.string.title_alert),
                    context.getString(R.string.getting_prepayid));
        }

        protected void deliverResult(Map<String, String> map) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The parsed prepay map reaches the view unchanged; its fields are whatever the XML
            // reply held.
            view.onMap(map);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        protected Map<String, String> requestPrepayId(MoliProductBean... orders) {
            // Only the first product is used, and startWechatPrepay always passes exactly one.
            MoliProductBean order = orders[0];

            String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
            // MoliUtils builds the request body from the order, and WxApiClient posts it to the
            // WeChat Pay unified-order endpoint.
            String entity = MoliUtils.buildWeixinOrder(order);

            byte[] buf = WxApiClient.httpPost(url, entity);
            // The reply is decoded with the default charset and parsed from XML into a flat map of
            // field names to values.
            String content = new String(buf);
            Map<String, String> xml = MoliUtils.parseXml(content);
            return xml;
        }
    }

    /**
     * A Handler built without arguments binds to the Looper of the thread that constructs this
     * object. OrderPayRequest must therefore be created on a thread with a Looper, normally the
     * main thread, and Alipay results are then delivered there, where the view can be updated.
     */
    @SuppressWarnings("deprecation")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The cast relies on payWithAlipay storing the map returned by payV2 in obj.
                    // The map is wrapped in AlipayPayResult before it reaches onPay.
                    AlipayPayResult payResult = new AlipayPayResult((Map<String, String>)msg.obj);
                    view.onPay(payResult);

                    break;
                }
                // what 2 reports an error to the view with a fixed text and error number -1.
                case 2:
                    view.onError(-1, "检查结果为：");
                    break;
                default:
                    break;
            }
        }
    };
}
