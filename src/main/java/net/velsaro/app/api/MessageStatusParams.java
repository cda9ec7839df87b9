/*
 * Request map for the updatexiaoxistatus action: the constructor puts the user id, the message id
 * as mid, and is_look for that message.
 */
package net.velsaro.app.api;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;

/**
 * 请求参数：updatexiaoxistatus
 */
final class MessageStatusParams extends HashMap<String, Object> {

    final int uid;
    final int msgid;
    final int isLook;
    final AppContext appContext;

    MessageStatusParams(int uid, int msgid, int isLook, AppContext appContext) {
        super();
        this.uid = uid;
        this.msgid = msgid;
        this.isLook = isLook;
        this.appContext = appContext;
        put("action", "updatexiaoxistatus");
        put("userid", uid);
        put("mid", msgid);
        put("is_look", isLook);
        // As in the message-list request, the sign is the config value data_token, read when the
        // map is built.
        put("sign", ToastUtils.getConfigValue(appContext, "config", "data_token"));
    }
}
