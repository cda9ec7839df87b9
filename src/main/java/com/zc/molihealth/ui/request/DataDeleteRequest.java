/*
 * Deletes one kind of health record on the server: the caller's 1-based type picks an endpoint
 * from a fixed URL table, and the DataHttp payload, wrapped by SessionUtils.withSession, is posted
 * there as JSON. The reply's "code" field decides whether the DataDeletePresenter receives a
 * parsed HttpRequestMessage through onSuccess or an error through onError; code 3 also clears the
 * saved login status.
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
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.presenter.DataDeletePresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.Map;

public class DataDeleteRequest implements DataDeleteApi {
    /**
     * Indexed by type - 1, so types run from 1 to 9; type 1 and type 5 both resolve to the same
     * delsportdata endpoint.
     */
    private String[] deleteUrls = new String[]{
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/delsportdata",
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/delweightdata",
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/delbpdata",
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/bgdel",
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/delsportdata",
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/delsleepdata",
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/delheat",
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/delmood",
            "https://api.vitaltrack.example:8822/vitaltrack-app/health/delbind"
    };
    private KJHttp http = null;
    private DataDeletePresenter listener;
    private Context context;

    public DataDeleteRequest(Context context, DataDeletePresenter listener) {
        this.listener = listener;
        this.context = context;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        http = new KJHttp(config);
    }

    @Override
    public void deleteData(DataHttp dataHttp, int type) {
        String jsonString = JsonUtils.toJsonString(SessionUtils.withSession(context, dataHttp));
        HttpParams params = new HttpParams();
        params.putJsonParams(jsonString);
        // type is 1-based
        http.jsonPost(deleteUrls[type - 1], params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookie = headers.get("Set-Cookie");
                if (t != null) {
                    String newA = new String(t);
                    JSONObject json = JsonUtils.parseJsonObject(newA);
                    // The code field is a string parsed to int; a null body skips this whole
                    // block, so the presenter then hears nothing.
                    int code = Integer.parseInt(json.getString("code"));

                    if (code == 0) {
                        // Success is parsed into the plain HttpRequestMessage, with no
                        // data-specific subclass.
                        HttpRequestMessage object = JsonUtils.parseObject(newA, HttpRequestMessage.class);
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
                // Network failures forward errorNo with an empty message.
                listener.onError(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
