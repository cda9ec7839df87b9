/*
 * Collects request data for KJHttp: text fields and files go into two public insertion-ordered
 * maps that post reads directly, and a separate JSON string is used by jsonPost.
 */
package com.zc.moli.lib.kjframe.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: 表单字段、上传文件, 或 putJsonParams 给出的JSON请求体
 */
public class HttpParams {
    /**
     * Putting an existing key again replaces its value but keeps the key's original position.
     */
    public final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    public final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private String jsonParams;

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    /**
     * Stored as decimal text, so 42 becomes "42".
     */
    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        fileParams.put(key, file);
    }

    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}
