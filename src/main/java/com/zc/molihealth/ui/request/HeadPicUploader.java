/*
 * Uploads a new profile picture for the stored user and reports the result to a HeadPicPresenter.
 * uploadHeadPic replaces the passed id and sign with the stored ones, starts from
 * MoliUtils.createParams, adds the image file and posts it with caching off. The reply code then
 * selects onSuccess with an HttpRequestFlagMessage, or onError.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.HeadPicPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.io.File;
import java.util.Map;

public class HeadPicUploader implements HeadPicRequester{

    private final KJHttp http;

    private HeadPicPresenter callback;
    private Context context;

    public HeadPicUploader(HeadPicPresenter callback) {
        this.callback = callback;
        this.context = context;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        this.http = new KJHttp(httpConfig);
    }

    @Override
    public void uploadHeadPic(int userId, String sign, File image, final Context context) {
        // the stored user's credentials replace the passed ones
        User user = UserUtils.getUser(context);
        // The stored user must exist, because its getters are called without a null check.
        userId = user.getUserid();
        sign = user.getSign();

        final HttpParams params = MoliUtils.createParams(context);
        params.put("userid", ""+userId);
        // String concatenation turns a null sign into the text "null" rather than leaving the
        // field out.
        params.put("sign", ""+sign);
        params.put("headpic", image);

        // The callback reads the method's final context parameter, not the field.
        http.post("https://file.health.example:9811/health-app/personal/update/headpic", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {

                String cookie = headers.get("Set-Cookie");

                // A null body ends the callback without calling either onSuccess or onError.
                if (t != null) {
                    String dataJson = new String(t);

                    JSONObject jsonObject = JsonUtils.parseJsonObject(dataJson);

                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 0) {
                        // On code 0 the whole body, not a nested object, is parsed into
                        // HttpRequestFlagMessage.
                        HttpRequestFlagMessage message = JsonUtils.parseObject(dataJson, HttpRequestFlagMessage.class);
                        callback.onSuccess(message);

                    } else if (code == 3) {
                        SessionUtils.setLoggedIn(context, false);
                        callback.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        callback.onError(-1, jsonObject.getString("message"));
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
