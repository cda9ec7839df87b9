/*
 * Claims a step-flow reward through one of two endpoints chosen by type, and passes the server's
 * message or an error to a PrizePresenter. loadRanking wraps the DataHttp through SessionUtils,
 * posts it as a JSON body with caching off and maps the reply code to a callback.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.presenter.PrizePresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.Map;

public class StepFlowReceiver implements StepRankingApi {

    private final KJHttp http;

    private PrizePresenter callback;
    private Context context;
    // indexed by type - 1
    private String[] urls = {"https://api.health.example:8822/health-app/stepflow/receive",
            "https://api.health.example:8822/health-app/stepflow/receive/free"};

    public StepFlowReceiver(Context context, PrizePresenter callback) {
        this.callback = callback;
        this.context = context;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        http = new KJHttp(httpConfig);
    }

    @Override
    public void loadRanking(DataHttp dataHttp, int type) {
        String dataStr = JsonUtils.toJsonString(SessionUtils.wrapRequest(context, dataHttp));
        HttpParams httpParams = new HttpParams();
        httpParams.putJsonParams(dataStr);
        http.jsonPost(urls[type - 1], httpParams, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {

                String cookie = headers.get("Set-Cookie");

                // A null body produces no callback at all.
                if (t != null) {
                    String dataJson = new String(t);

                    JSONObject jsonObject = JsonUtils.parseJsonObject(dataJson);

                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 0) {
                        // On success only the text of the "message" field is passed on; no bean is
                        // parsed.
                        String message = jsonObject.getString("message");
                        callback.onSuccess(message);
                    } else if (code == 3) {
                        SessionUtils.setLoggedIn(context, false);
                        callback.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        // For codes other than 0 and 3, onError receives the server's own code
                        // rather than -1. Transport failures give the library's error number with
                        // an empty message.
                        callback.onError(code, jsonObject.getString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                callback.onError(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
