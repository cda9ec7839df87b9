/*
 * Posts the session form of a BaseUser as JSON to one of two endpoints picked by a 1-based type,
 * then parses the reply into the matching bean for BaseUserSyncPresenter. The constructor keeps
 * the context and presenter and builds its own KJHttp client with no caching. saveUserWithType
 * serialises the user and posts it. The callback reads the reply's code field to choose between
 * presenter.onSuccess and presenter.onError.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HealthSettingDataBean;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliHeathReportListBean;
import com.zc.molihealth.ui.presenter.BaseUserSyncPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.Map;

public class BaseUserSyncModel implements BaseUserSyncApi {
    private Context context;
    private BaseUserSyncPresenter presenter;
    /**
     * Parallel with beanClasses: type 1 uses index 0 of both, type 2 uses index 1, and any other
     * type throws ArrayIndexOutOfBoundsException.
     */
    private String urls[]= {
            "https://api.health.example:8822/health-app/health/gethealthset",
            "https://api.health.example:8822/health-app/health/getreportlist"
    };
    private Class<?> beanClasses[]= {//返回结果的bean
            HealthSettingDataBean.class,
            MoliHeathReportListBean.class
    };

    private KJHttp http = null;

    public BaseUserSyncModel(Context context, BaseUserSyncPresenter presenter){
        this.presenter = presenter;
        this.context = context;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; // 缓存时间
        http = new KJHttp(config);
    }

    @Override
    public void saveUserWithType(BaseUser user,final int type) {
        String str= JsonUtils.toJsonString(SessionUtils.getSessionUser(context,user));
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        // type is final so the anonymous callback can read it when the reply arrives.
        http.jsonPost(urls[type-1], params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                // 获取header中的Set-Cookie信息
                String cookie = headers.get("Set-Cookie");
                if(t!=null){
                    String json = new String(t);
                    JSONObject jsonObject = JsonUtils.parseJsonObject(json);
                    // A missing or non-numeric code makes parseInt throw. Code 0 is success, 3
                    // clears the logged-in flag, and anything else reports the server message,
                    // each error with -1.
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code==0) {
                        HttpRequestMessage message = (HttpRequestMessage) JsonUtils.parseObject(json,beanClasses[type-1]);
                        presenter.onSuccess(message);
                    } else if (code == 3) {
                        SessionUtils.setLoggedIn(context, false);
                        presenter.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        presenter.onError(-1, jsonObject.getString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                presenter.onError(errorNo,"");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
