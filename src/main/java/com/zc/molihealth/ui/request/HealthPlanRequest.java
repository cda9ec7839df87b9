/*
 * Wraps the health-plan endpoints for a HealthPlanCallback. Each public method first rebuilds its
 * request bean from the stored user's id and sign, then adds its own fields and posts the bean as
 * JSON through one shared KJHttp. Every reply follows the same scheme: code 0 is success; code 3
 * means the session expired, so the login state is set to false; any other code is reported with
 * the server's message. The list and custom calls return a MoliPlanBean list, detail returns one
 * MoliPlanBean, execute reports through onStepThree and cancel through onStepFour.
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
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliStartBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.httpbean.PlanCustomHttp;
import com.zc.molihealth.ui.httpbean.PlanHttp;
import com.zc.molihealth.ui.presenter.HealthPlanCallback;
import com.zc.molihealth.ui.presenter.HealthPlanPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;
import java.util.Map;

public class HealthPlanRequest implements HealthPlanApi {

    private KJHttp http = null;
    private Context context;
    private PlanHttp planHttp;
    private PlanCustomHttp customHttp;
    private HealthPlanCallback view;

    /**
     * The presenter is stored as the HealthPlanCallback, so every result and error reaches it
     * through that interface.
     */
    public HealthPlanRequest(Context context, HealthPlanPresenter view) {
        HttpConfig config = new HttpConfig();
        // This is the same hour-based cache rule as in the other request classes. Hours up to 12
        // and from 22 on give 300, and hours 13 to 21 give 10; an unparsable hour counts as 0.
        int dataTime = StringUtils.toInt(StringUtils.getDataTime("HH"),0);
        if(dataTime <= 12 || dataTime >= 22){
            config.cacheTime = 300;
        }else{
            config.cacheTime = 10;
        }
        config.useDelayCache = true;
        http = new KJHttp(config);
        this.view = view;
        this.context = context;
        initParams();
    }

    /**
     * Builds both request beans at once, each with only the user's id and sign. Because the bean
     * objects are replaced, a plan_id set by an earlier call is gone before the next call adds its
     * own.
     */
    private void initParams() {
        User userObj = UserUtils.getUser(context);
        planHttp = new PlanHttp();
        planHttp.setUserid(userObj.getUserid());
        planHttp.setSign(userObj.getSign());
        customHttp = new PlanCustomHttp();
        customHttp.setUserid(userObj.getUserid());
        customHttp.setSign(userObj.getSign());
    }

    /**
     * Posts just id and sign. A success hands the healthPlan array, parsed as MoliPlanBean, to
     * onSuccess.
     */
    @Override
    public void loadPlanList() {
        String uri = "https://api.service.example:8822/health-app/health/plan/list";
        initParams();
        final String json = JsonUtils.toJsonString(planHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookieString = headers.get("Set-Cookie");
                if (t != null) {
                    // The body is decoded with the platform default charset before parsing.
                    String jsonText = new String(t);
                    HttpRequestMessage message = JsonUtils
                            .parseObject(jsonText,
                                    MoliStartBean.class);
                    // Code 0 reads the healthPlan field as a list. Code 3 clears the login state
                    // and reports the is_defeated text. Other codes pass the server's message on.
                    // The code must parse as an integer.
                    if (Integer.parseInt(message.getCode()) == 0) {
                        String jsonEntity = JsonUtils.parseJsonObject(jsonText).getString("healthPlan");
                        List<MoliPlanBean> list = JsonUtils.parseArray(jsonEntity,MoliPlanBean.class);
                        view.onSuccess(list);
                    } else if (Integer.parseInt(message.getCode()) == 3) {
                        SessionUtils.setLoginState(context,false);
                        view.onError(-1, context.getString(R.string.is_defeated));
                    }else{
                        view.onError(-1, message.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Unlike the detail, execute, cancel and custom calls, the list call drops the
                // library's failure message and sends an empty string.
                view.onError(errorNo,"");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts id, sign and plan_id. A success hands the single object in the plan field to
     * onSuccess.
     */
    @Override
    public void loadPlanDetail(String plan_id) {
        String uri = "https://api.service.example:8822/health-app/health/plan/detail";
        initParams();
        // The plan id goes onto the bean that initParams just rebuilt, so only this call's id is
        // sent.
        planHttp.setPlan_id(plan_id);
        final String json = JsonUtils.toJsonString(planHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // The string overload skips empty bodies as well as null ones.
                if(t != null && t.length() > 0){
                    HttpRequestMessage message = JsonUtils
                            .parseObject(t, HttpRequestMessage.class);
                    if (Integer.parseInt(message.getCode()) == 0) {
                        // Detail replies carry one object under plan, not a list under healthPlan.
                        String jsonEntity = JsonUtils.parseJsonObject(t).getString("plan");
                        MoliPlanBean plan = JsonUtils.parseObject(jsonEntity,MoliPlanBean.class);
                        view.onSuccess(plan);
                    }else if (Integer.parseInt(message.getCode()) == 3) {
                        SessionUtils.setLoginState(context,false);
                        view.onError(-1, context.getString(R.string.is_defeated));
                    }else{
                        view.onError(-1, message.getMessage());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Failures here keep the library's error number and message.
                view.onError(errorNo,strMsg);
            }
        });
    }

    @Override
    public void executePlan(final String plan_id) {
        String uri = "https://api.service.example:8822/health-app/health/plan/execute";
        initParams();
        planHttp.setPlan_id(plan_id);
        final String json = JsonUtils.toJsonString(planHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookieString = headers.get("Set-Cookie");
                if (t != null) {
                    String jsonText = new String(t);
                    HttpRequestMessage message = JsonUtils
                            .parseObject(jsonText,
                                    MoliStartBean.class);
                    if (Integer.parseInt(message.getCode()) == 0) {
                        // Success returns the requested plan id, not data from the reply.
                        view.onStepThree(plan_id);
                    }else if (Integer.parseInt(message.getCode()) == 3) {
                        SessionUtils.setLoginState(context,false);
                        view.onError(-1, context.getString(R.string.is_defeated));
                    }else{
                        view.onError(-1, message.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                view.onError(errorNo,strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void cancelPlan(String plan_id) {
        String uri = "https://api.service.example:8822/health-app/health/plan/cancel";
        initParams();
        planHttp.setPlan_id(plan_id);
        final String json = JsonUtils.toJsonString(planHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(Map<String, String> headers, byte[] t) {
                String cookieString = headers.get("Set-Cookie");
                if (t != null) {
                    String jsonText = new String(t);
                    HttpRequestMessage message = JsonUtils
                            .parseObject(jsonText,
                                    MoliStartBean.class);
                    if (Integer.parseInt(message.getCode()) == 0) {
                        // A successful cancel passes the server's message text to onStepFour
                        // instead of any plan data.
                        view.onStepFour(message.getMessage());
                    }else if (Integer.parseInt(message.getCode()) == 3) {
                        SessionUtils.setLoginState(context, false);
                        view.onError(-1, context.getString(R.string.is_defeated));
                    } else{
                        view.onError(-1,  message.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                view.onError(errorNo,strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Builds the same body as CustomPlanRequest.loadCustomPlan. It posts to this class's
     * custom-plan endpoint and gets a healthPlan list back.
     */
    @Override
    public void loadCustomPlan(UserBasicInfo info,int type, int drug) {
        String uri = "https://api.service.example:8822/health-app/health/plan/custom";
        initParams();
        // type fills bp_index and drug fills diabetes. Both go out as given.
        customHttp.setBp_index(type);
        customHttp.setDiabetes(drug);
        customHttp.setMem_sex(info.getMem_sex());
        customHttp.setMem_birth(info.getMem_birth());
        // Both measurements are sent as strings, so a value of 65 is posted as "65".
        customHttp.setMen_shengao(info.getMen_shengao() +"");
        customHttp.setMen_tizhong(info.getMen_tizhong() +"");
        final String json = JsonUtils.toJsonString(customHttp);
        HttpParams params = new HttpParams();
        params.putJsonParams(json);

        http.jsonPost(uri, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if(t != null && t.length() > 0){
                    HttpRequestMessage message = JsonUtils
                            .parseObject(t,
                                    MoliStartBean.class);
                    if (Integer.parseInt(message.getCode()) == 0) {
                        String jsonEntity = JsonUtils.parseJsonObject(t).getString("healthPlan");
                        List<MoliPlanBean> list = JsonUtils.parseArray(jsonEntity,MoliPlanBean.class);
                        view.onSuccess(list);
                    } else if (Integer.parseInt(message.getCode()) == 3) {
                        SessionUtils.setLoginState(context,false);
                        view.onError(-1, context.getString(R.string.is_defeated));
                    } else{
                        view.onError(-1,  message.getMessage());
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Unlike the custom call in CustomPlanRequest, failures here forward the library's
                // message.
                view.onError(errorNo,strMsg);
            }
        });
    }
}
