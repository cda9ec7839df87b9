/*
 * Loads order details, work-order text and shop listings, and records service clicks, all as JSON
 * posts to fixed endpoints. Each request bean is built from the stored user's id and sign.
 * initOrder rebuilds the shared order bean on each call, so the order id given to the constructor
 * is resolved again every time, falling back to the user's stored order number when that id is
 * empty. The cache lifetime is chosen once at construction from the hour of day. Text replies with
 * code 0 yield a parsed bean, code 3 clears the login state and reports the login-expired string,
 * and other codes report the server message.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliOrderDetailBean;
import com.zc.molihealth.ui.bean.MoliVipServerInfo;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.OrderHttp;
import com.zc.molihealth.ui.httpbean.RapidlyHttp;
import com.zc.molihealth.ui.httpbean.ServerStatisticsHttp;
import com.zc.molihealth.ui.presenter.OrderServiceCallback;
import com.zc.molihealth.ui.presenter.OrderServicePresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

public class OrderServiceRequest implements OrderServiceApi {
    private OrderServiceCallback listener;
    private KJHttp http=null;
    private String orderId;
    private OrderHttp order;
    private Context context;
    private String orderNumber="";
    public OrderServiceRequest(Context context,String orderId,OrderServicePresenter listener) {
        HttpConfig config=new HttpConfig();
        // The current hour is read as a two-digit string and parsed; a value that cannot be parsed
        // falls back to 0 through the toInt default.
        int time= StringUtils.toInt(StringUtils.getDataTime("HH"),0);
        // Only hours 13 to 21 give a 10 cache time; at 15 the value is 10, while at 12, 22 or 8 it
        // is 300.
        if (time>12&&time<22){
            config.cacheTime=10;
        }else{
            config.cacheTime=300;
        }
        config.useDelayCache=true;
        http=new KJHttp(config);
        this.context=context;
        this.listener=listener;
        this.orderId=orderId;
        initOrder();
    }
    /**
     * Replaces the order bean with a fresh one each time. The user's stored order number is used
     * only when orderId is exactly the empty string; a null orderId stays null.
     */
    private void initOrder(){
        User user=UserUtils.getUser(context);
        order=new OrderHttp();
        order.setUserid(user.getUserid());
        order.setSign(user.getSign());
        orderNumber=orderId;
        if (orderNumber!=null&&orderNumber.equals("")){
            orderNumber=user.getOrderNo();
        }
        order.setOrderid(orderNumber);
    }
    @Override
    public void getOrderDetail() {
        // Rebuilding the bean here undoes any order id that loadWorkOrder set earlier, so the
        // detail request always uses the id resolved from the constructor argument.
        initOrder();
        String str= JsonUtils.toJsonString(order);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        http.jsonPost("https://api.vendor.example:8822/service-app/index/order/detail", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // A null or empty body produces no listener callback.
                if (t!=null&&t.length()>0){
                    HttpRequestMessage requestMessage=JsonUtils.parseObject(t,HttpRequestMessage.class);
                    if (Integer.parseInt(requestMessage.getCode())==0){
                        // The detail object sits under the "order" key and is parsed separately
                        // from the outer message.
                        MoliOrderDetailBean moliOrderDetailBean=JsonUtils.parseObject(JsonUtils.parseJsonObject(t).getString("order"),MoliOrderDetailBean.class);
                        listener.onSuccess(moliOrderDetailBean);
                    }else if(Integer.parseInt(requestMessage.getCode())==3){
                        SessionUtils.setLoginState(context,false);
                        listener.onError(-1,context.getString(R.string.is_defeated));
                    }else{
                        listener.onError(-1,requestMessage.getMessage());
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
                listener.onError(errorNo,"");
            }
        });
    }

    @Override
    public void loadWorkOrder(String orderNo) {
        initOrder();
        // This must come after initOrder, because initOrder resets the order id to the
        // constructor's value.
        order.setOrderid(orderNo);
        String str=JsonUtils.toJsonString(order);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        http.jsonPost("https://api.vendor.example:8822/service-app/index/wo", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t!=null&&t.length()>0){
                    HttpRequestMessage requestMessage=JsonUtils.parseObject(t,HttpRequestMessage.class);
                    // The message text is passed on whatever the reply code is, including 3; the
                    // login state is not touched here.
                    listener.onTextResult(requestMessage.getMessage());
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Unlike getOrderDetail, the library's message text is forwarded along with the
                // error number.
                listener.onError(errorNo,strMsg);
            }
        });
    }

    @Override
    public void loadShopList(int productType) {

        // initOrder is called here only to refresh the user id and sign that are copied into the
        // shop request below.
        initOrder();
        RapidlyHttp rapidlyHttp=new RapidlyHttp();
        rapidlyHttp.setUserid(order.getUserid());
        rapidlyHttp.setSign(order.getSign());
        rapidlyHttp.setProduct_type(productType);
        String str=JsonUtils.toJsonString(rapidlyHttp);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        http.jsonPost("https://api.vendor.example:8822/service-app/shop/list", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {

                // The body is parsed directly, and the shop info is also read from the "order"
                // key, as with the detail reply.
                HttpRequestMessage requestMessage=JsonUtils.parseObject(t,HttpRequestMessage.class);
                if (Integer.parseInt(requestMessage.getCode())==0){
                    MoliVipServerInfo moliVipServerInfo=JsonUtils.parseObject(JsonUtils.parseJsonObject(t).getString("order"),MoliVipServerInfo.class);
                    listener.onSuccess(moliVipServerInfo);
                }else if(Integer.parseInt(requestMessage.getCode())==3){
                    SessionUtils.setLoginState(context,false);
                    listener.onError(-1,context.getString(R.string.is_defeated));
                }else{
                    listener.onError(-1,requestMessage.getMessage());
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onError(errorNo,strMsg);
            }
        });
    }
    @Override
    public void recordServiceClick(int serviceId) {
        // Reads the user directly instead of going through the order bean. Each callback only
        // calls super, so the listener never hears about this request.
        User user=UserUtils.getUser(context);
        ServerStatisticsHttp stattistical=new ServerStatisticsHttp();
        stattistical.setUserid(user.getUserid());
        stattistical.setSign(user.getSign());
        stattistical.setId(serviceId);
        String str=JsonUtils.toJsonString(stattistical);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        http.jsonPost("https://api.vendor.example:8822/service-app/index/service/click", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
