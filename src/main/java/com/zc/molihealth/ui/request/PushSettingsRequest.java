/*
 * Reads and saves a user's push switch and loads circle news, posting to three endpoints held in a
 * static URL table. Every public call first runs initRequest, which re-reads the stored user and
 * rebuilds the DynamicHttp payload with its userid, sign and the type fixed at construction, so
 * the payload never carries values from an earlier call. Replies are parsed straight into
 * HttpRequestMessage, whose code picks onSuccess or onError on the PushSettingsCallback; code 3
 * also clears the saved login status. The KJHttp client's cache time is chosen once, from the hour
 * at construction.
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
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DynamicHttp;
import com.zc.molihealth.ui.presenter.PushSettingsCallback;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class PushSettingsRequest implements PushSettingsApi {
    /**
     * Index 0 reads the push flag, 1 saves it and 2 loads circle news; the table is shared by all
     * instances.
     */
    private static String[] urls = new String[]{
            "https://api.vitaltrack.example:8822/vitaltrack-app/index/push/get",
            "https://api.vitaltrack.example:8822/vitaltrack-app/index/push/set",
            "https://api.vitaltrack.example:8822/vitaltrack-app/circle/news"};
    private KJHttp http = null;
    private PushSettingsCallback callback;
    private DynamicHttp request;
    private User user;
    /**
     * Copied into every payload by initRequest; loadCircleNews does not send it.
     */
    private int type = 0;
    private Context context;

    public PushSettingsRequest(Context context, PushSettingsCallback callback, int type) {
        this.context = context;
        HttpConfig config = new HttpConfig();
        // The current hour is parsed to an int, falling back to 0 when parsing fails, which then
        // takes the 300 branch.
        int hour = StringUtils.toInt(StringUtils.getDataTime("HH"), 0);
        // Hours 13 through 21 get a cacheTime of 10, others 300: at 14 the value is 10, while at
        // 12 or at 22 it is 300. The choice holds for the life of this instance.
        if (hour > 12 && hour < 22) {
            config.cacheTime = 10;
        } else {
            config.cacheTime = 300;
        }
        // useDelayCache is enabled only here; the other request classes set cacheTime 0 without
        // it.
        config.useDelayCache = true;
        http = new KJHttp(config);
        this.callback = callback;
        // type is stored before initRequest runs, since initRequest copies it into the payload.
        this.type = type;
        initRequest();
    }

    /**
     * Replaces user and request on each call, so a user changed in storage since the last call is
     * picked up, and a flag set by savePushFlag does not carry into the next payload.
     */
    private void initRequest() {
        user = UserUtils.getUser(context);
        request = new DynamicHttp();
        request.setUserid(user.getUserid());
        request.setSign(user.getSign());
        request.setType(type);
    }

    //推送开关状态
    @Override
    public void loadPushSettings() {
        initRequest();
        String jsonString = JsonUtils.toJsonString(request);
        HttpParams params = new HttpParams();
        params.putJsonParams(jsonString);
        http.jsonPost(urls[0], params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookie = headers.get("Set-Cookie");
                if (t != null) {
                    String newA = new String(t);
                    HttpRequestMessage object = JsonUtils.parseObject(newA, HttpRequestMessage.class);
                    // The code string is parsed to int once per comparison; code 0 hands the
                    // callback only the flag value, not the whole message.
                    if (Integer.parseInt(object.getCode()) == 0) {
                        callback.onSuccess(object.getFlag());
                    } else if (Integer.parseInt(object.getCode()) == 3) {
                        SessionUtils.saveLoginStatus(context, false);
                        callback.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        callback.onError(-1, object.getMessage());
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

    //保存推送开关状态
    @Override
    public void savePushFlag(final int flag) {
        initRequest();
        // The flag is set after initRequest, because initRequest builds a fresh DynamicHttp
        // without it.
        request.setFlag(flag);
        String jsonString = JsonUtils.toJsonString(request);
        HttpParams params = new HttpParams();
        params.putJsonParams(jsonString);
        http.jsonPost(urls[1], params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookie = headers.get("Set-Cookie");
                if (t != null) {
                    String newA = new String(t);
                    HttpRequestMessage object = JsonUtils.parseObject(newA, HttpRequestMessage.class);
                    if (Integer.parseInt(object.getCode()) == 0) {
                        // A successful save passes the server message, not the flag, to onSuccess.
                        callback.onSuccess(object.getMessage());
                    } else if (Integer.parseInt(object.getCode()) == 3) {
                        SessionUtils.saveLoginStatus(context, false);
                        callback.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        callback.onError(-1, object.getMessage());
                    }

                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Unlike loadPushSettings, this path forwards the library's strMsg instead of an
                // empty string.
                callback.onError(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    //圈子信息😘
    @Override
    public void loadCircleNews(String mem_mobile) {
        initRequest();

        // The body is built from a map rather than the DynamicHttp, so it carries userid, sign and
        // mem_mobile but no type or flag.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", request.getUserid());
        map.put("sign", request.getSign());
        map.put("mem_mobile", mem_mobile);
        String jsonString = JsonUtils.mapToJsonString(map);
        HttpParams params = new HttpParams();
        params.putJsonParams(jsonString);
        http.jsonPost(urls[2], params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookie = headers.get("Set-Cookie");
                if (t != null) {
                    String newA = new String(t);
                    HttpRequestMessage object = JsonUtils.parseObject(newA, HttpRequestMessage.class);
                    if (Integer.parseInt(object.getCode()) == 0) {
                        // Circle news success hands over the whole parsed message.
                        callback.onSuccess(object);
                    } else if (Integer.parseInt(object.getCode()) == 3) {
                        SessionUtils.saveLoginStatus(context, false);
                        callback.onError(-1, context.getString(R.string.is_defeated));
                    } else {
                        callback.onError(-1, object.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                callback.onError(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
