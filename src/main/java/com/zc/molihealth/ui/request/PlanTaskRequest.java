/*
 * Sends the plan-and-task screen's JSON POST requests through one KJHttp instance and passes the
 * parsed results to PlanTaskPresenter. Before posting, a request refreshes the stored user's
 * userid and sign and serializes them as the body, either through baseUser or through the shared
 * shopHttp object. On success, each response is checked the same way. Code 0 sends data to the
 * presenter. Codes 2 and 3 clear the logged-in flag and report the is_defeated string. Any other
 * code reports the server's own message. clickService is the exception: it only posts and never
 * calls the presenter.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliBannerBean;
import com.zc.molihealth.ui.bean.MoliMenuBean;
import com.zc.molihealth.ui.bean.MoliPackageBean;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliStartBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.MoliVipServerInfo;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.ServerStatisticsHttp;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.presenter.PlanTaskPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlanTaskRequest implements PlanTaskApi {
    /**
     * Shared by every request, so all calls use the cache time and delay-cache setting chosen in
     * the constructor.
     */
    private KJHttp http = null;
    private Context context;
    private PlanTaskPresenter presenter;
    private User user;
    /**
     * Request body for loadHome, loadPlan and loadDefaultPackage; it carries only userid and sign.
     */
    private BaseUser baseUser;
    /**
     * One instance reused by loadProducts, loadDoctorConsult and loadCounselingConsult, so a field
     * set by one call is still set for the next.
     */
    private ShopHttp shopHttp;

    public PlanTaskRequest(Context context, PlanTaskPresenter presenter){
        this.context = context;
        HttpConfig config = new HttpConfig();
        // Hour of day from getDataTime("HH"), converted by toInt with 0 as its second argument.
        int time = StringUtils.toInt(StringUtils.getDataTime("HH"),0);
        // Hours 13 through 21 get a 10 s cache and every other hour gets 300 s. For example, hour
        // 12 gives 300, hour 13 gives 10, and hour 22 gives 300 again.
        if(time>12&&time<22){
            config.cacheTime = 10; //缓存10s
        }else{
            config.cacheTime = 300; //缓存5分钟
        }
        config.useDelayCache = true;
        http = new KJHttp(config);
        this.presenter = presenter;
        prepareUser();
        shopHttp=new ShopHttp();
    }

    /**
     * Re-reads the stored user and builds a new baseUser, so each request sends the userid and
     * sign current at call time rather than those from construction.
     */
    private void prepareUser() {
        user = UserUtils.getUser(context);
        baseUser=new BaseUser();
        baseUser.setUserid(user.getUserid());
        baseUser.setSign(user.getSign());
    }


    /**
     * Posts baseUser to the home endpoint, passing isCacheExists straight through as jsonPost's
     * third argument.
     */
    @Override
    public void loadHome(final boolean isCacheExists) {
        prepareUser();
        String json = JsonUtils.toJsonString(baseUser);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);
        http.jsonPost("https://api.health.example:8822/health-app/index/service_v26", params,isCacheExists, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                // 获取header中的Set-Cookie信息
                String cookie = headers.get("Set-Cookie");
                // A null body ends the callback without notifying the presenter at all.
                if(t!=null){
                    String json = new String(t);
                    // Parsed as MoliTaskBean to read code and message, and that same bean is later
                    // handed on as the third list entry.
                    HttpRequestMessage message = JsonUtils.parseObject(json, MoliTaskBean.class);
                    if (Integer.parseInt(message.getCode()) == 0) {
                        // The order is fixed: index 0 is the banner list, index 1 the service menu
                        // list, and index 2 the parsed message. Receivers of onRefreshed must read
                        // the entries by position.
                        List<Object> lists = new ArrayList<>();
                        JSONObject obj = JsonUtils.parseJsonObject(json);
                        List<MoliBannerBean> lunboList = JsonUtils.parseArray(obj.getString("banner"), MoliBannerBean.class);
                        List<MoliMenuBean> navList = JsonUtils.parseArray(obj.getString("service"), MoliMenuBean.class);

                        lists.add(lunboList);
                        lists.add(navList);
                        lists.add(message);
                        presenter.onRefreshed(lists);
                    } else if (Integer.parseInt(message.getCode()) == 3 || Integer.parseInt(message.getCode()) == 2) {
                        // Codes 2 and 3 mark the session as logged out before the failure string
                        // is reported.
                        SessionUtils.setLoggedIn(context, false);
                        presenter.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        // Any other non-zero code first removes this URL's cache entry and then
                        // reports the server message.
                        http.removeCache("https://api.health.example:8822/health-app/index/service_v26");
                        presenter.onError(-1, message.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failure: the presenter gets the error number with an empty message.
                presenter.onError(errorNo,"");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Passes false where loadHome passes isCacheExists. It expects one reply to hold healthPlan as
     * an array and task as an object.
     */
    @Override
    public void loadPlan() {
        prepareUser();
        String json = JsonUtils.toJsonString(baseUser);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);
        http.jsonPost("https://api.health.example:8822/health-app/health/plan/my", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                // 获取header中的Set-Cookie信息
                String cookie = headers.get("Set-Cookie");
                if(t!=null){
                    String json = new String(t);
                    // The reply is parsed as MoliStartBean here only to read its code and message.
                    HttpRequestMessage message = JsonUtils.parseObject(json, MoliStartBean.class);
                    if (Integer.parseInt(message.getCode()) == 0) {
                        JSONObject jsobj = JsonUtils.parseJsonObject(json);
                        List<MoliPlanBean> planList = JsonUtils.parseArray(jsobj.getString("healthPlan"), MoliPlanBean.class);
                        MoliTaskBean taskBean = JsonUtils.parseObject(jsobj.getString("task"), MoliTaskBean.class);
                        // Both parts are delivered together in one presenter call.
                        presenter.showPlanTasks(planList, taskBean);
                    } else if (Integer.parseInt(message.getCode()) == 3 || Integer.parseInt(message.getCode()) == 2) {
                        SessionUtils.setLoggedIn(context, false);
                        presenter.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        presenter.onError(-1, message.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                presenter.onError(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }



    /**
     * Reports a tap on the service with this id. It updates the user field but not baseUser, and
     * no result or error reaches the presenter.
     */
    @Override
    public void clickService(int id) {
        user = UserUtils.getUser(context);
        // This local variable shadows the http field, which is why the post below must go through
        // this.http.
        ServerStatisticsHttp http = new ServerStatisticsHttp();
        http.setUserid(user.getUserid());
        http.setSign(user.getSign());
        http.setId(id);
        String json = JsonUtils.toJsonString(http);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);
        this.http.jsonPost("https://api.health.example:8822/health-app/index/service/click", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Requests the shop list for productType, sent as a string, and reports only the first
     * package. For example, a shop array [A, B] gives onRefreshed(A) and [] gives
     * onRefreshed(null).
     */
    @Override
    public void loadProducts(int productType) {
        prepareUser();
        // Writes into the shared shopHttp, so this product_type stays set and is serialized again
        // by later consult requests.
        shopHttp.setUserid(user.getUserid());
        shopHttp.setSign(user.getSign());
        shopHttp.setProduct_type(String.valueOf(productType));
        String json = JsonUtils.toJsonString(shopHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);
        http.jsonPost("https://api.health.example:8822/health-app/shop/list", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                HttpRequestMessage message = JsonUtils.parseObject(t, HttpRequestMessage.class);
                // The code string is parsed to int for each comparison, so codes 0, 2 and 3 are
                // matched numerically.
                if (Integer.parseInt(message.getCode()) == 0) {
                    JSONObject obj = JsonUtils.parseJsonObject(t);
                    List<MoliPackageBean> shoptype = JsonUtils.parseArray(obj.getString("shop"), MoliPackageBean.class);
                    presenter.onRefreshed(shoptype.isEmpty() ? null : shoptype.get(0));
                } else if (Integer.parseInt(message.getCode()) == 3 || Integer.parseInt(message.getCode()) == 2) {
                    SessionUtils.setLoggedIn(context, false);
                    presenter.onError(-1, context.getString(R.string.is_defeated));
                } else {
                    presenter.onError(-1,message.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The reply holds either a shop package or an order. shop is checked first, so if both are
     * present the order is ignored, and a reply with neither reaches no presenter method. Either
     * result goes to onPlanLoaded.
     */
    @Override
    public void loadDoctorConsult() {
        prepareUser();
        shopHttp.setUserid(user.getUserid());
        shopHttp.setSign(user.getSign());
        String json = JsonUtils.toJsonString(shopHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);
        http.jsonPost("https://api.health.example:8822/health-app/shop/tel/doctor", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                HttpRequestMessage message = JsonUtils.parseObject(t, HttpRequestMessage.class);
                if (Integer.parseInt(message.getCode()) == 0) {
                    JSONObject obj = JsonUtils.parseJsonObject(t);
                    // containsKey decides which bean type is built: MoliPackageBean for shop,
                    // MoliVipServerInfo for order.
                    if (obj.containsKey("shop")) {
                        MoliPackageBean pkgbean = JsonUtils.parseObject(obj.getString("shop"),MoliPackageBean.class);
                        presenter.onPlanLoaded(pkgbean);
                    } else if (obj.containsKey("order")) {
                        MoliVipServerInfo info = JsonUtils.parseObject(obj.getString("order"), MoliVipServerInfo.class);
                        presenter.onPlanLoaded(info);
                    }
                } else if (Integer.parseInt(message.getCode()) == 3 || Integer.parseInt(message.getCode()) == 2) {
                    SessionUtils.setLoggedIn(context, false);
                    presenter.onError(-1, context.getString(R.string.is_defeated));
                } else {
                    presenter.onError(-1,message.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Same flow as loadDoctorConsult against the counseling endpoint, except both outcomes are
     * delivered through onTaskLoaded.
     */
    @Override
    public void loadCounselingConsult() {
        prepareUser();
        shopHttp.setUserid(user.getUserid());
        shopHttp.setSign(user.getSign());
        String json = JsonUtils.toJsonString(shopHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);
        http.jsonPost("https://api.health.example:8822/health-app/shop/tel/counseling", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                HttpRequestMessage message = JsonUtils.parseObject(t, HttpRequestMessage.class);
                if (Integer.parseInt(message.getCode()) == 0) {
                    JSONObject obj = JsonUtils.parseJsonObject(t);
                    // shop takes precedence over order here as well.
                    if (obj.containsKey("shop")) {
                        MoliPackageBean pkg = JsonUtils.parseObject(obj.getString("shop"),MoliPackageBean.class);
                        presenter.onTaskLoaded(pkg);
                    } else if (obj.containsKey("order")) {
                        MoliVipServerInfo info = JsonUtils.parseObject(obj.getString("order"), MoliVipServerInfo.class);
                        presenter.onTaskLoaded(info);
                    }
                } else if (Integer.parseInt(message.getCode()) == 3 || Integer.parseInt(message.getCode()) == 2) {
                    SessionUtils.setLoggedIn(context, false);
                    presenter.onError(-1, context.getString(R.string.is_defeated));
                } else {
                    presenter.onError(-1,message.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Same shop-list endpoint and success handling as loadProducts, but the body is baseUser, so
     * no product_type is sent.
     */
    private void loadDefaultPackage(){
        prepareUser();
        HttpParams params = new HttpParams();
        params.putJsonParams(JsonUtils.toJsonString(baseUser));
        http.jsonPost("https://api.health.example:8822/health-app/shop/list", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                HttpRequestMessage message = JsonUtils.parseObject(t, HttpRequestMessage.class);
                if (Integer.parseInt(message.getCode()) == 0) {
                    JSONObject obj = JsonUtils.parseJsonObject(t);
                    List<MoliPackageBean> shoptype = JsonUtils.parseArray(obj.getString("shop"), MoliPackageBean.class);
                    presenter.onRefreshed(shoptype.isEmpty() ? null : shoptype.get(0));
                } else if (Integer.parseInt(message.getCode()) == 3 || Integer.parseInt(message.getCode()) == 2) {
                    SessionUtils.setLoggedIn(context, false);
                    presenter.onError(-1, context.getString(R.string.is_defeated));
                } else {
                    presenter.onError(-1,message.getMessage());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }
}
