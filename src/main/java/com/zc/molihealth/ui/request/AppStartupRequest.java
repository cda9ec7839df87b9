/*
 * Sends two startup-time POSTs, a device-and-channel statistics report and an address
 * initialisation, and hands each parsed reply to the AppStartupPresenter given at construction.
 * Both share one KJHttp client built with a cacheTime of 0. Each reply body is read as JSON and
 * its "code" field picks the outcome: only code 0 builds a bean for onSuccess, and every other
 * reply reaches the presenter through onError. A null body reaches neither callback.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliStartBean;
import com.zc.molihealth.ui.bean.SelectAddressBean;
import com.zc.molihealth.ui.bean.StatisticsInfo;
import com.zc.molihealth.ui.presenter.AppStartupPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.Map;

public class AppStartupRequest implements AppStartupApi {

    private KJHttp http = null;
    private AppStartupPresenter listener;
    private Context context;

    /**
     * The context is held until replies arrive, since the callbacks read a string resource and
     * write the login status through it.
     */
    public AppStartupRequest(final Context context, AppStartupPresenter listener) {
        this.listener = listener;
        this.context = context;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        http = new KJHttp(config);
    }

    //启动页统计：上报设备号和渠道
    @Override
    public void reportStatistics(String device_id, final String channel) {

        HttpParams params = new HttpParams();
        StatisticsInfo statisticsInfo = new StatisticsInfo();
        statisticsInfo.setDevice_id(device_id);
        statisticsInfo.setChannel(channel);
        // Only device_id and channel are set on the StatisticsInfo; no session fields are added,
        // unlike the requests that go through SessionUtils.withSession.
        params.putJsonParams(JsonUtils.toJsonString(statisticsInfo));
        http.jsonPost("https://api.vitaltrack.example:8822/vitaltrack-app/member/startpage", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookie = headers.get("Set-Cookie");
                if (t != null) {
                    String newA = new String(t);
                    JSONObject json = JsonUtils.parseJsonObject(newA);
                    // The code arrives as a string and is parsed to int; for example "3" selects
                    // the is_defeated branch below.
                    int code = Integer.parseInt(json.getString("code"));

                    if (code == 0) {
                        HttpRequestMessage object = JsonUtils.parseObject(newA, MoliStartBean.class);
                        listener.onSuccess(object);
                    } else if (code == 3) {
                        SessionUtils.saveLoginStatus(context, false);
                        listener.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        listener.onError(-1, json.getString("message"));
                    }
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failures pass the library's errorNo through but drop strMsg, so the
                // presenter gets an empty message.
                listener.onError(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //地址信息
    @Override
    public void initAddress() {
        HttpParams params = new HttpParams();
        // The address request posts an empty parameter set, with no device or session data.
        http.jsonPost("https://api.vitaltrack.example:8822/vitaltrack-app/address/init", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookie = headers.get("Set-Cookie");
                if (t != null) {
                    String newA = new String(t);
                    JSONObject json = JsonUtils.parseJsonObject(newA);
                    int code = Integer.parseInt(json.getString("code"));

                    if (code == 0) {
                        HttpRequestMessage object = JsonUtils.parseObject(newA, SelectAddressBean.class);
                        listener.onSuccess(object);
                    } else {
                        listener.onError(-1, json.getString("message"));
                    }
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onError(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
