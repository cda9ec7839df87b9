/*
 * Sends a text post with optional image files to one of two endpoints, picked by the type given at
 * construction, and reports the outcome to a TaskUploadView. The constructor sets the client's
 * cache time from the current hour. publish re-reads the stored user's credentials, builds the
 * form, posts it and maps the reply code to onUploaded or onError.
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
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DynamicHttp;
import com.zc.molihealth.ui.presenter.TaskUploadView;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.io.File;
import java.util.List;

public class ArticlePublisher implements ArticleRequester {

    private KJHttp http = null;

    private Context context;

    // indexed by the request type
    private String urls[] = {"https://file.health.example:9811/health-app/circle/addarticle",
            "https://file.health.example:9811/health-app/health/upload"};
    private User user;
    private DynamicHttp dynamicHttp;
    private TaskUploadView callback;
    private int type;

    public ArticlePublisher(Context context, TaskUploadView callback, int type) {
        this.context = context;
        HttpConfig httpConfig = new HttpConfig();
        // short cache between 13:00 and 21:59, longer otherwise
        int time = StringUtils.toInt(StringUtils.getDataTime("HH"), 0);
        if (time > 12 && time < 22) {
            httpConfig.cacheTime = 10;
        } else {
            httpConfig.cacheTime = 300;
        }
        httpConfig.useDelayCache = true;
        this.http = new KJHttp(httpConfig);
        this.callback = callback;
        this.type = type;
        prepareRequest();
    }

    /**
     * Copies the stored user's id and sign, plus this instance's type, into a new DynamicHttp. The
     * stored user must not be null, since its getters are called unchecked.
     */
    private void prepareRequest() {
        user = UserUtils.getUser(context);
        dynamicHttp = new DynamicHttp();
        dynamicHttp.setUserid(user.getUserid());
        dynamicHttp.setSign(user.getSign());
        dynamicHttp.setType(type);
    }

    @Override
    public void publish(String content, List<File> file, int share) {
        // Called again so each publish uses the credentials stored at that moment rather than
        // those read at construction.
        prepareRequest();
        HttpParams params = new HttpParams();
        params.put("userid", "" + dynamicHttp.getUserid());
        params.put("sign", dynamicHttp.getSign());
        params.put("show_flag", share);
        params.put("content", content);

        // Keys follow the list index, so skipped entries leave gaps: paths "a", "", "b" give img0
        // and img2. The list itself must not be null.
        for (int i = 0; i < file.size(); i++) {
            if (!file.get(i).getPath().equals("")) {
                params.put("img" + i, file.get(i));
            }
        }
        http.post(urls[dynamicHttp.getType()], params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                HttpRequestMessage httpRequestMessage = JsonUtils.parseObject(t, HttpRequestMessage.class);
                // Integer.parseInt throws on a missing or non-numeric code, so such replies reach
                // no callback.
                if (Integer.parseInt(httpRequestMessage.getCode()) == 0) {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(t);
                    MoliTaskBean taskBean = JsonUtils.parseObject(jsonObject.getString("task"), MoliTaskBean.class);
                    callback.onUploaded(httpRequestMessage.getMessage(), taskBean);
                } else if (Integer.parseInt(httpRequestMessage.getCode()) == 3) {
                    SessionUtils.setLoggedIn(context, false);
                    callback.onError(-1, context.getString(R.string.is_defeated));
                } else {
                    callback.onError(-1, httpRequestMessage.getMessage());
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                callback.onError(errorNo, "");
            }

        });
    }
}
