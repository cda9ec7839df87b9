package net.velsaro.app.api;

import java.util.HashMap;

/**
 * 请求参数：getxiaoxi
 */
final class ApiClient$3 extends HashMap<String, Object> {

    final int val$uid;

    ApiClient$3(int i) {
        super();
        val$uid = i;
        put("action", "getxiaoxi");
        put("userid", val$uid);
        // msg_type is fixed at 2 for every request built here.
        put("msg_type", 2);
    }
}
