/*
 * Posts account requests. The endpoint comes from urls and the reply bean class from
 * responseClasses, both selected by the same 1-based index, and the parsed reply goes to a user
 * callback. Session data is attached to the request bean before it is serialized. On code 0 the
 * reply is routed by index: messageIndex goes to onData along with the index, flagIndex goes to
 * onSuccess as a flag message, and any other index goes to onSuccess as a plain message. Code 3
 * clears the login state, and other codes report the server message.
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
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliAuthorizeLoginBean;
import com.zc.molihealth.ui.bean.MoliPersonLoginBean;
import com.zc.molihealth.ui.httpbean.UserHttp;
import com.zc.molihealth.ui.presenter.UserCallback;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.Map;

public class UserAccountRequest implements UserRequestApi {
    private Context context;
    /**
     * Eleven endpoints addressed by index 1 to 11, mapped to urls[0] to urls[10]; the order must
     * match responseClasses entry for entry.
     */
    private String[] urls={
            "https://api.vendor.example:8822/service-app/member/getVerifySmsCode",
                "https://api.vendor.example:8822/service-app/member/verifyCodeLogin",
            "https://api.vendor.example:8822/service-app/member/login",
            "https://api.vendor.example:8822/service-app/member/findPwd",
            "https://api.vendor.example:8822/service-app/member/thirdPartyLogin",
            "https://api.vendor.example:8822/service-app/member/bindMobile",
            "https://api.vendor.example:8822/service-app/personal/switch/member",
            "https://api.vendor.example:8822/service-app/personal/add/member",
            "https://api.vendor.example:8822/service-app/personal/delete/member",
            "https://api.vendor.example:8822/service-app/personal/update/pwd",
            "https://api.vendor.example:8822/service-app/member/getRandomCode"
    };
    private KJHttp http=null;
    private UserCallback listener;
    /**
     * Runs parallel to urls: entry index-1 is the bean class for that index, so index 5 parses as
     * MoliAuthorizeLoginBean and index 6 as HttpRequestFlagMessage.
     */
    private Class<?>[] responseClasses={
            HttpRequestMessage.class,
            MoliPersonLoginBean.class,
            MoliPersonLoginBean.class,
            MoliPersonLoginBean.class,
            MoliAuthorizeLoginBean.class,
            HttpRequestFlagMessage.class,
            MoliPersonLoginBean.class,
            HttpRequestMessage.class,
            HttpRequestMessage.class,
            HttpRequestMessage.class,
            HttpRequestMessage.class
    };
    /**
     * These values are compared directly with the caller's 1-based index, so messageIndex 8 means
     * urls[7] and responseClasses[7].
     */
    private int messageIndex=8;
    private int secondaryIndex=9;
    private int flagIndex=6;

    public UserAccountRequest(Context context, UserCallback listener) {
        this.listener = listener;
        this.context=context;
        HttpConfig config=new HttpConfig();
        config.cacheTime=0;
        http=new KJHttp(config);
    }

    @Override
    public void postUserRequest(UserHttp postHttp, final int index) {
        UserHttp userHttp= SessionUtils.attachSession(context,postHttp);
        String str=JsonUtils.toJsonString(userHttp);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        // An index outside 1 to 11 makes urls[index-1] throw before any request is sent.
        http.jsonPost(urls[index-1], params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String header=headers.get("Set-Cookie");
                if (t!=null){
                    String data=new String(t);
                    JSONObject object=JsonUtils.parseJsonObject(data);
                    int code=Integer.parseInt(object.getString("code"));
                    if (code==0){
                        if (index==messageIndex){
                            // Index 8 maps to HttpRequestMessage in responseClasses, which matches
                            // this cast; this is the only branch that passes the index back,
                            // through onData.
                            HttpRequestMessage message=(HttpRequestMessage) JsonUtils.parseObject(data,responseClasses[index-1]);
                            listener.onData(message,index);
                        }else if (index==flagIndex){
                            // Index 6 maps to HttpRequestFlagMessage, so this cast matches the
                            // parsed class.
                            HttpRequestFlagMessage message=(HttpRequestFlagMessage)JsonUtils.parseObject(data, responseClasses[index - 1]);
                            listener.onSuccess(message);
                        }else{
                            // Every other index is cast to HttpRequestMessage, so the class stored
                            // for each such index must be assignable to HttpRequestMessage, or the
                            // cast throws ClassCastException.
                            HttpRequestMessage message=(HttpRequestMessage)JsonUtils.parseObject(data,responseClasses[index-1]);
                            listener.onSuccess(message);
                        }
                    }else if(code==3){
                        // Logs the user out before reporting, as in the other request classes.
                        SessionUtils.setLoginState(context,false);
                        listener.onError(-1,context.getString(R.string.is_defeated));
                    }
                    else{
                        listener.onError(-1, object.getString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Only the error number is passed on; the library's message text is replaced by an
                // empty string.
                listener.onError(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
