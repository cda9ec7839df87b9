package net.velsaro.app.api;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;

/**
 * 请求参数：getMessageList
 */
final class ApiClient$2 extends HashMap<String, Object> {

    final int val$uid;
    final int val$pageIndex;
    final AppContext val$appContext;

    ApiClient$2(int i, int k, AppContext appcontext) {
        super();
        val$uid = i;
        val$pageIndex = k;
        val$appContext = appcontext;
        put("action", "getMessageList");
        put("userid", val$uid);
        // push_type is always 0 for this request.
        put("push_type", 0);
        put("pages", val$pageIndex);
        // The sign is read from the stored data_token config once, when the map is built.
        put("sign", ToastUtils.getConfigValue(val$appContext, "config", "data_token"));
    }
}
