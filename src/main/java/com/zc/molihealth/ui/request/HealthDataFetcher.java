/*
 * Fetches many kinds of health and personal data from JSON endpoints and hands the parsed results
 * to a CalroviaUserPresenter. fetchData picks both the endpoint and the bean class by the same
 * type number and wraps the request through SessionUtils. It posts the request as a JSON body and,
 * on code 0, unpacks the reply in a shape that depends on type: single beans, lists, plain
 * strings, or lists headed by an added entry. fetchSleepTotal follows the same request and error
 * path against a fixed endpoint and returns a MoliSleepTotal. Both treat codes 2 and 3 as a lost
 * session.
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
import com.zc.molihealth.ui.bean.DatalistBean;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliAccountBean;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliEditPersonInformationBean;
import com.zc.molihealth.ui.bean.MoliHeartRateDynamicBean;
import com.zc.molihealth.ui.bean.MoliMoodDynamicBean;
import com.zc.molihealth.ui.bean.MoliOrderSubscribeGuahaoBean;
import com.zc.molihealth.ui.bean.MoliPersonAttentionBean;
import com.zc.molihealth.ui.bean.MoliPersonGoldBean;
import com.zc.molihealth.ui.bean.MoliPersonIndexBean;
import com.zc.molihealth.ui.bean.MoliPersonMessageBean;
import com.zc.molihealth.ui.bean.MoliPersonOrderStoreBean;
import com.zc.molihealth.ui.bean.MoliPersonTaskBean;
import com.zc.molihealth.ui.bean.MoliSleepDynamicBean;
import com.zc.molihealth.ui.bean.MoliSleepTotal;
import com.zc.molihealth.ui.bean.MoliSportDynamicBean;
import com.zc.molihealth.ui.bean.MoliStepDynamicBean;
import com.zc.molihealth.ui.bean.MoliStepPlanHelpBean;
import com.zc.molihealth.ui.bean.MoliTiwenDynamicBean;
import com.zc.molihealth.ui.bean.MoliUploadCheckBean;
import com.zc.molihealth.ui.bean.MoliWeightDynamicBean;
import com.zc.molihealth.ui.bean.MoliXuetangDynamicBean;
import com.zc.molihealth.ui.bean.MoliXueyaDynamicBean;
import com.zc.molihealth.ui.bean.OrderDoctorConsultBean;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.List;
import java.util.Map;

public class HealthDataFetcher implements HealthDataRequester {
    private final static int TYPE_10 = 10;
    private final static int TYPE_12 = 12;
    private final static int TYPE_13 = 13;
    private final static int TYPE_14 = 14;
    private final static int TYPE_15 = 15;
    private final static int TYPE_16 = 16;
    private final static int TYPE_17 = 17;
    private final static int TYPE_18 = 18;
    private final static int TYPE_19 = 19;
    private final static int TYPE_20 = 20;
    private final static int TYPE_21 = 21;
    private final static int TYPE_22 = 22;
    private final static int TYPE_23 = 23;
    private final static int TYPE_24 = 24;
    private final static int TYPE_25 = 25;
    private final static int TYPE_26 = 26;
    private final static int TYPE_27 = 27;

    private KJHttp http = null;
    // urls and beanClasses are both indexed by type - 1
    private String[] urls = {"https://api.health.example:8822/health-app/health/mbsportdetail",
            "https://api.health.example:8822/health-app/health/weightdetail",
            "https://api.health.example:8822/health-app/health/bpdetail",
            "https://api.health.example:8822/health-app/health/bgdetail",
            "https://api.health.example:8822/health-app/health/sportdetail",
            "https://api.health.example:8822/health-app/health/getlxsleepdata",
            "https://api.health.example:8822/health-app/health/heatdetail",
            "https://api.health.example:8822/health-app/health/mooddetail",
            "https://api.health.example:8822/health-app/health/healthdatalist",
            "https://api.health.example:8822/health-app/order/list",
            "https://api.health.example:8822/health-app/personal/index",
            "https://api.health.example:8822/health-app/personal/data",
            "https://api.health.example:8822/health-app/index/task/list",
            "https://api.health.example:8822/health-app/personal/member/switch/list",
            "https://api.health.example:8822/health-app/address/list",
            "https://api.health.example:8822/health-app/personal/my/gold",
            "https://api.health.example:8822/health-app/circle/myfocus",
            "https://api.health.example:8822/health-app/circle/mymessage",
            "https://api.health.example:8822/health-app/circle/myfans",
            "https://api.health.example:8822/health-app/health/gethealthcard",
            "https://api.health.example:8822/health-app/order/guahao",
            "https://api.health.example:8822/health-app/order/consulting",
            "https://api.health.example:8822/health-app/order/treatmentcase",
            "https://api.health.example:8822/health-app/stepflow/help",
            "https://api.health.example:8822/health-app/health/getheartratedata"};

    /**
     * Each slot pairs with the url at the same position. Slot 23 holds null because type 23 reads
     * a string field and never consults it. Types that reach the final else are cast to
     * HttpRequestMessage, so their class here must be assignable to it.
     */
    private Class<?>[] beanClasses = {MoliStepDynamicBean.class, MoliWeightDynamicBean.class, MoliXueyaDynamicBean.class
            , MoliXuetangDynamicBean.class, MoliSportDynamicBean.class, MoliSleepDynamicBean.class, MoliTiwenDynamicBean.class, MoliMoodDynamicBean.class
            , DatalistBean.class, MoliPersonOrderStoreBean.class, MoliPersonIndexBean.class, MoliEditPersonInformationBean.class, MoliPersonTaskBean.class
            , MoliAccountBean.class, MoliAddressBean.class, MoliPersonGoldBean.class, MoliPersonAttentionBean.class, MoliPersonMessageBean.class
            , MoliPersonAttentionBean.class, MoliUploadCheckBean.class, MoliOrderSubscribeGuahaoBean.class, OrderDoctorConsultBean.class
            , null, MoliStepPlanHelpBean.class, MoliHeartRateDynamicBean.class};

    private CalroviaUserPresenter callback;
    private Context context;

    /**
     * Caching is off and TIMEOUT is set to 20000 in the library's units; both apply to every
     * request from this instance.
     */
    public HealthDataFetcher(Context mContext, CalroviaUserPresenter presenter) {
        callback = presenter;
        context = mContext;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        httpConfig.TIMEOUT = 20000;
        this.http = new KJHttp(httpConfig);
    }

    @Override
    public void fetchData(BaseUser baseUser, final int type) {

        String dataStr = JsonUtils.toJsonString(SessionUtils.wrapRequest(context, baseUser));
        HttpParams httpParams = new HttpParams();
        httpParams.putJsonParams(dataStr);
        http.jsonPost(urls[type - 1], httpParams, true, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {

                String cookie = headers.get("Set-Cookie");

                // A null body produces no callback at all.
                if (t != null) {
                    String dataJson = new String(t);
                    JSONObject jsonObject = JsonUtils.parseJsonObject(dataJson);
                    // Integer.parseInt throws on a missing or non-numeric code, so such replies
                    // reach neither onSuccess nor onError.
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 0) {
                        // Type 9 reads "datalist" into DatalistBean entries and inserts a blank
                        // DatalistBean with type "0" at index 0. The presenter's list is therefore
                        // one longer than the server's: 4 items arrive as 5, with the marker
                        // first.
                        if (type == 9) {
                            List datalist = JsonUtils.parseArray(JsonUtils.toJsonString(jsonObject.getJSONArray("datalist")), beanClasses[type - 1]);

                            DatalistBean datalistBean = new DatalistBean();
                            datalistBean.setType("0");
                            datalist.add(0,datalistBean);

                            callback.onSuccess(datalist);

                        } else if (type == 11) {
                            // Types 11 and 12 both read the nested "personal" object, but into
                            // different bean classes taken from beanClasses.
                            MoliPersonIndexBean moliPersonIndexBean = (MoliPersonIndexBean) JsonUtils.parseObject(JsonUtils.toJsonString(jsonObject.getJSONObject("personal")), beanClasses[type - 1]);

                            callback.onSuccess(moliPersonIndexBean);

                        } else if (type == TYPE_12) {
                            MoliEditPersonInformationBean personInformationBean = (MoliEditPersonInformationBean) JsonUtils.parseObject(JsonUtils.toJsonString(jsonObject.getJSONObject("personal")), beanClasses[type - 1]);

                            callback.onSuccess(personInformationBean);

                        }  else if (type == TYPE_14) {
                            // Type 14 returns the "switchs" array as MoliAccountBean entries
                            // without an added head entry.
                            List switchs = JsonUtils.parseArray(JsonUtils.toJsonString(jsonObject.getJSONArray("switchs")), beanClasses[type - 1]);

                            callback.onSuccess(switchs);

                        } else if (type == TYPE_15) {
                            // Type 15 prepends a MoliAddressBean that carries only the reply's
                            // pagesize. For example, three addresses with pagesize 10 arrive as
                            // four entries, with element 0 holding 10. getIntValue yields 0 when
                            // pagesize is absent.
                            List addressList = JsonUtils.parseArray(JsonUtils.toJsonString(jsonObject.getJSONArray("address")), beanClasses[type - 1]);
                            int pagesize = jsonObject.getIntValue("pagesize");

                            MoliAddressBean moliAddressBean = new MoliAddressBean();
                            moliAddressBean.setPagesize(pagesize);

                            addressList.add(0, moliAddressBean);
                            callback.onSuccess(addressList);

                        } else if (type == TYPE_16) {
                            // Type 16 reads the nested "goldInfo" object rather than the whole
                            // body.
                            MoliPersonGoldBean moliPersonGoldBean = (MoliPersonGoldBean) JsonUtils.parseObject(JsonUtils.toJsonString(jsonObject.getJSONObject("goldInfo")), beanClasses[type - 1]);

                            callback.onSuccess(moliPersonGoldBean);

                        } else if (type == TYPE_17 || type == TYPE_19) {
                            List datalist = JsonUtils.parseArray(JsonUtils.toJsonString(jsonObject.getJSONArray("datalist")), beanClasses[type - 1]);

                            callback.onSuccess(datalist);

                        } else if (type == TYPE_22) {
                            // Types 22 and 23 pass a raw string field ("consulting" and
                            // "treatmentcase") without bean parsing. A missing field reaches
                            // onSuccess as null.
                            String guahaoTime = jsonObject.getString("consulting");

                            callback.onSuccess(guahaoTime);

                        } else if (type == TYPE_23) {
                            String doctorConsulting = jsonObject.getString("treatmentcase");

                            callback.onSuccess(doctorConsulting);

                        } else {
                            // Every other type (1 to 8, 10, 13, 18, 20, 21, 24 and 25) parses the
                            // whole body with that type's class and casts it to
                            // HttpRequestMessage.
                            HttpRequestMessage httpRequestMessage = (HttpRequestMessage) JsonUtils.parseObject(dataJson, beanClasses[type - 1]);

                            callback.onSuccess(httpRequestMessage);
                        }
                    } else if (code == 3 || code == 2) {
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
                // Transport failures pass the library's error number with an empty message,
                // whereas reply errors use -1.
                callback.onError(errorNo, "");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void fetchSleepTotal(DataCalroviaHttp dataCalroviaHttp, final int type) {

        String dataStr = JsonUtils.toJsonString(SessionUtils.wrapRequest(context, dataCalroviaHttp));
        HttpParams httpParams = new HttpParams();
        httpParams.putJsonParams(dataStr);
        http.jsonPost("https://api.health.example:8822/health-app/health/lxsleepcount", httpParams, true, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {

                String cookie = headers.get("Set-Cookie");

                if (t != null) {
                    String dataJson = new String(t);
                    JSONObject jsonObject = JsonUtils.parseJsonObject(dataJson);
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 0) {
                        MoliSleepTotal moliSleepTotal = JsonUtils.parseObject(JsonUtils.toJsonString(jsonObject.getJSONObject("data")), MoliSleepTotal.class);

                        callback.onSuccess(moliSleepTotal);

                    } else if (code == 3 || code == 2) {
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
