package net.velsaro.app.api;

import java.util.HashMap;

/**
 * 请求参数：getlovetipslist
 */
final class ApiClient$1 extends HashMap<String, Object> {

    final int val$uid;
    final int val$pages;

    /**
     * getlovetipslist request: user id, page number, and pic always set to "all".
     */
    ApiClient$1(int i, int k) {
        super();
        val$uid = i;
        val$pages = k;
        put("action", "getlovetipslist");
        put("userid", val$uid);
        put("pages", val$pages);
        put("pic", "all");
    }
}
