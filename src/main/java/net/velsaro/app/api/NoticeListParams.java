/*
 * Packs the getxiaoxi request parameters as map entries, with the user id also kept as a field.
 */
package net.velsaro.app.api;

import java.util.HashMap;

/**
 * 请求参数：getxiaoxi
 */
final class NoticeListParams extends HashMap<String, Object> {

    final int uid;

    NoticeListParams(int uid) {
        super();
        this.uid = uid;
        put("action", "getxiaoxi");
        put("userid", uid);
        put("msg_type", 2);
    }
}
