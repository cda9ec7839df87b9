/*
 * Fetches the user's device list: the BaseUser, wrapped by SessionUtils.withSession, is posted as
 * JSON, and the reply is routed to the DeviceListPresenter by its "code" field. Code 0 parses the
 * whole body into a MoliDeviceDetailsBean for onSuccess; code 3 sets the saved login status to
 * false and reports the is_defeated string; other codes forward the server message; transport
 * failures forward only the error number.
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
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliDeviceDetailsBean;
import com.zc.molihealth.ui.presenter.DeviceListPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.Map;

public class DeviceListRequest implements DeviceListApi {
    private KJHttp http = null;
    private DeviceListPresenter listener;
    private Context context;

    public DeviceListRequest(Context context, DeviceListPresenter listener) {
        this.listener = listener;
        this.context = context;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        // Each instance owns its own KJHttp client, configured once here with a cacheTime of 0.
        http = new KJHttp(config);
    }

    //获取设备列表
    @Override
    public void loadDeviceList(BaseUser baseUser) {
        String jsonString = JsonUtils.toJsonString(SessionUtils.withSession(context, baseUser));
        HttpParams params = new HttpParams();
        params.putJsonParams(jsonString);
        http.jsonPost("https://api.vitaltrack.example:8822/vitaltrack-app/health/devicelist", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookie = headers.get("Set-Cookie");
                // A null body is ignored, so neither presenter callback runs for that reply.
                if (t != null) {
                    String newA = new String(t);
                    JSONObject json = JsonUtils.parseJsonObject(newA);
                    int code = Integer.parseInt(json.getString("code"));

                    if (code == 0) {
                        // The full reply text, not just a data field, is mapped onto the bean.
                        HttpRequestMessage object = JsonUtils.parseObject(newA, MoliDeviceDetailsBean.class);
                        listener.onSuccess(object);
                    } else if (code == 3) {
                        SessionUtils.saveLoginStatus(context, false);
                        // Error number -1 marks server-side rejections, keeping them apart from
                        // transport errors passed through onFailure.
                        listener.onError(-1, context.getString(R.string.is_defeated));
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
