/*
 * Packs the request parameters for the getlovetipslist action as map entries, and also keeps the
 * user id and page as fields.
 */
package net.velsaro.app.api;

import java.util.HashMap;

/**
 * 请求参数：getlovetipslist
 */
final class LoveTipsListParams extends HashMap<String, Object> {

    final int uid;
    final int pages;

    LoveTipsListParams(int uid, int pages) {
        super();
        this.uid = uid;
        this.pages = pages;
        put("action", "getlovetipslist");
        put("userid", uid);
        put("pages", pages);
        put("pic", "all");
    }
}
