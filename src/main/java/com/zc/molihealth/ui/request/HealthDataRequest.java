/*
 * Uploads health readings to the server as JSON posts and turns each reply into a call on the sync
 * presenter. uploadData picks its endpoint from the urls table by a 1-based index, while
 * uploadCalroviaData always posts to one fixed endpoint; both attach session data to the request
 * bean before serializing it. Replies are read from the raw body bytes. Code 0 becomes a success
 * carrying a parsed message bean, code 3 clears the stored login state and reports the
 * login-expired string, and any other code reports the server's message.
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
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.Map;

public class
HealthDataRequest implements HealthReportContract {
    private DataSyncPresenter listener;
    private final KJHttp http;
    private Context context;
    /**
     * Endpoint table addressed by a 1-based index, so index 1 is urls[0] and index 10 is urls[9];
     * the first and fifth entries are the same endpoint, so indexes 1 and 5 post to the same
     * place.
     */
    private String [] urls={
            "https://api.vendor.example:8822/service-app/health/addsport",
            "https://api.vendor.example:8822/service-app/health/weightadd",
            "https://api.vendor.example:8822/service-app/health/addbpdata",
            "https://api.vendor.example:8822/service-app/health/addbgdata",
            "https://api.vendor.example:8822/service-app/health/addsport",
            "https://api.vendor.example:8822/service-app/health/sleepadd",
            "https://api.vendor.example:8822/service-app/health/heatadd",
            "https://api.vendor.example:8822/service-app/health/moodadd",
            "https://api.vendor.example:8822/service-app/health/healthdataset",
            "https://api.vendor.example:8822/service-app/health/binddevice",//index 9
            "https://api.vendor.example:8822/service-app/circle/focusanddefriend"
    };
    public  HealthDataRequest(Context context,DataSyncPresenter listener){
        this.listener=listener;
        this.context=context;
        HttpConfig config=new HttpConfig();
        // A cache time of zero is set once here and applies to every upload this instance sends.
        config.cacheTime=0;
        http=new KJHttp(config);
    }
    @Override
    public void uploadData(DataHttp postDataHttp, final int index) {
        // The session is attached before serializing so the JSON body carries the session fields
        // along with the reading.
        DataHttp dataHttp= SessionUtils.attachSession(context,postDataHttp);
        String str= JsonUtils.toJsonString(dataHttp);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        // The index must lie between 1 and 11; 0 or 12 makes urls[index-1] throw
        // ArrayIndexOutOfBoundsException before any request goes out.
        http.jsonPost(urls[index-1],params,false,new HttpCallBack(){
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String header=headers.get("Set-Cookie");
                // A null body produces no presenter callback at all, neither success nor error.
                if (t!=null){
                    String data=new String(t);
                    JSONObject object= JsonUtils.parseJsonObject(data);
                    // The code arrives as a string and is parsed with Integer.parseInt, so a
                    // missing or non-numeric code throws NumberFormatException inside this
                    // callback.
                    int code=Integer.parseInt(object.getString("code"));
                    if (code==0){
                        // Indexes 1 to 8 parse the reply as a flag message and 9 to 11 as a plain
                        // message; for example index 9 yields an HttpRequestMessage.
                        if (index<=8){// the first eight endpoints reply with a flag message
                            HttpRequestFlagMessage message= JsonUtils.parseObject(data,HttpRequestFlagMessage.class);
                            listener.onSuccess(message);
                        }else{
                            HttpRequestMessage message=JsonUtils.parseObject(data,HttpRequestMessage.class);
                            listener.onSuccess(message);
                        }
                    }else if(code==3){
                        // Code 3 marks the user as logged out before the error is reported, so the
                        // app sees the cleared state when it handles the error.
                        SessionUtils.setLoginState(context,false);
                        listener.onError(-1,context.getString(R.string.is_defeated));
                    }else{
                        listener.onError(-1, object.getString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The library's message text is dropped; only the error number reaches the
                // presenter.
                listener.onError(errorNo, "");
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void uploadCalroviaData(DataCalroviaHttp dataHttp, final int index) {
        // Same session attachment as uploadData, applied to the calorie bean type.
        DataCalroviaHttp calroviaHttp= SessionUtils.attachSession(context,dataHttp);

        String str=JsonUtils.toJsonString(calroviaHttp);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        String url="https://api.vendor.example:8822/service-app/health/addlifesense";
        http.jsonPost(url, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String header = headers.get("Set-Cookie");
                if (t != null) {
                    String data = new String(t);
                    JSONObject object = JsonUtils.parseJsonObject(data);
                    int code = Integer.parseInt(object.getString("code"));
                    if (code == 0) {
                        // This endpoint's success is always parsed as a plain message, whatever
                        // index is passed in.
                        HttpRequestMessage message = JsonUtils.parseObject(data, HttpRequestMessage.class);
                        listener.onSuccess(message);
                    } else if (code == 3) {
                        SessionUtils.setLoginState(context,false);
                        listener.onError(-1,context.getString(R.string.is_defeated));
                    } else {
                        listener.onError(-1, object.getString("message"));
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
