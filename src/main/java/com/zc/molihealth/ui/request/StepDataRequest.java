/*
 * Fetches the user's step progress and uploads step counts, reporting data and request stages to a
 * step callback. Both requests build their beans from the stored user's id and sign, post JSON and
 * read the raw reply bytes. Code 0 passes data to onDataLoaded; codes 2 and 3 both clear the login
 * state and report the login-expired string; other codes report the server message. Each request's
 * onFinish also reports a stage number: 0 after the progress fetch, and 1 or 2 after an upload,
 * depending on its type.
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
import com.zc.molihealth.ui.bean.MoliStepProgress;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.presenter.StepDataCallback;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.Map;

public class StepDataRequest implements StepRequestApi{
    private StepDataCallback listener;
    private final KJHttp http;
    private Context context;

    public StepDataRequest(Context context, StepDataCallback listener) {
        this.listener = listener;
        this.context=context;
        HttpConfig config=new HttpConfig();
        // A cache time of zero is set for both requests made by this instance.
        config.cacheTime=0;
        http=new KJHttp(config);
    }

    @Override
    public void getStepProgress() {
        User user= UserUtils.getUser(context);
        BaseUser baseUser=new BaseUser();
        baseUser.setUserid(user.getUserid());
        baseUser.setSign(user.getSign());
        String str= JsonUtils.toJsonString(baseUser);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        http.jsonPost("https://api.vendor.example:8822/service-app/stepflow/progress", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String header=headers.get("Set-Cookie");
                if (t!=null){
                    JSONObject jsonObject=JsonUtils.parseJsonObject(new String(t));
                    int code=Integer.parseInt(jsonObject.getString("code"));
                    if (code==0){
                        // The progress object is nested under the "progress" key and is delivered
                        // with type 0.
                        MoliStepProgress progress=JsonUtils.parseObject(jsonObject.getString("progress"),MoliStepProgress.class);
                        listener.onDataLoaded(progress,0);
                    }else if(code==3||code==2){
                        SessionUtils.setLoginState(context,false);
                        listener.onError(-1,context.getString(R.string.is_defeated));
                    }else{
                        listener.onError(-1,jsonObject.getString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onError(errorNo,"");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Reports stage 0 when the progress request finishes.
                listener.onProgress(0);
            }
        });

    }

    @Override
    public void uploadSport(int step,String deviceId, final int type, String measureTime) {
        User user=UserUtils.getUser(context);
        DataHttp dataHttp=new DataHttp();
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());
        dataHttp.setSport_type(0);
        dataHttp.setCxtime("");
        dataHttp.setDeve_id(deviceId);
        dataHttp.setShare_flag("0");
        dataHttp.setStep(step);
        // Only null falls back to the current time; any other string, including an empty one, is
        // sent as given.
        if (measureTime==null){
            dataHttp.setMeasuretime(DateUtils.getNowTime());
        }else {
            dataHttp.setMeasuretime(measureTime);
        }
        String str= JsonUtils.toJsonString(dataHttp);
        HttpParams params=new HttpParams();
        params.putJsonParams(str);
        String url="https://api.vendor.example:8822/service-app/health/addsport";
        http.jsonPost(url, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String header=headers.get("Set-Cookie");
                if (t!=null){
                    JSONObject jsonObject=JsonUtils.parseJsonObject(new String(t));
                    int code=Integer.parseInt(jsonObject.getString("code"));
                    if (code==0){
                        // On success the server's message text is delivered together with the
                        // caller's type, so the caller can tell which upload finished.
                        listener.onDataLoaded(jsonObject.getString("message"),type);
                    }else if(code==3||code==2){
                        SessionUtils.setLoginState(context,false);
                        listener.onError(-1,context.getString(R.string.is_defeated));
                    }else{
                        listener.onError(-1,jsonObject.getString("message"));
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                listener.onError(errorNo,"");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Type 0 ends with stage 1 and type 1 with stage 2; for example uploadSport(...,
                // 1, ...) ends with onProgress(2). Any other type reports no stage.
                if (type==0){
                    listener.onProgress(1);
                }else if(type==1){
                    listener.onProgress(2);
                }
            }
        });
    }
}
