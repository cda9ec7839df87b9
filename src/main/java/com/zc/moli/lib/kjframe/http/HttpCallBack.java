/*
 * Every method has an empty or forwarding default, so a subclass overrides only what it needs.
 * Overriding an earlier onSuccess overload stops the later ones from being reached unless it calls
 * super.
 */
package com.zc.moli.lib.kjframe.http;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 请求回调, 均在主线程调用。onSuccess(headers, t) 交给 onSuccess(t), 再交给 onSuccess(String), 重写其中之一即可
 */
public abstract class HttpCallBack {

    public void onSuccess(Map<String, String> headers, byte[] t) {
        onSuccess(t);
    }

    public void onSuccess(byte[] t) {
        // A null byte array is passed on as a null String.
        onSuccess(t == null ? null : new String(t, Charset.forName("UTF-8")));
    }

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }

    public void onLoading(long count, long current) {
    }
}
