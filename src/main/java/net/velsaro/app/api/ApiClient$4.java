package net.velsaro.app.api;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;

/**
 * 请求参数：updatexiaoxistatus
 */
final class ApiClient$4 extends HashMap<String, Object> {

    final int val$uid;
    final int val$msgid;
    final int val$islook;
    final AppContext val$appContext;

    /**
     * Arguments in order: user id, message id, look flag, context.
     */
    ApiClient$4(int i, int j, int k, AppContext appcontext) {
        super();
        val$uid = i;
        val$msgid = j;
        val$islook = k;
        val$appContext = appcontext;
        put("action", "updatexiaoxistatus");
        put("userid", val$uid);
        put("mid", val$msgid);
        put("is_look", val$islook);
        // The sign is read from the stored data_token config when the map is built. A token stored
        // later is not picked up by this map.
        put("sign", ToastUtils.getConfigValue(val$appContext, "config", "data_token"));
    }
}
