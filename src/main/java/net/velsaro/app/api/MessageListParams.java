/*
 * Request map for the getMessageList action, filled in the constructor with the user id, the page
 * number and a fixed push_type of 0.
 */
package net.velsaro.app.api;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;

/**
 * 请求参数：getMessageList
 */
final class MessageListParams extends HashMap<String, Object> {

    final int uid;
    final int pageIndex;
    final AppContext appContext;

    MessageListParams(int uid, int pageIndex, AppContext appContext) {
        super();
        this.uid = uid;
        this.pageIndex = pageIndex;
        this.appContext = appContext;
        put("action", "getMessageList");
        put("userid", uid);
        put("push_type", 0);
        put("pages", pageIndex);
        // The sign is the config value data_token, read each time a map is built.
        put("sign", ToastUtils.getConfigValue(appContext, "config", "data_token"));
    }
}
