/*
 * Forwards POST requests to WxApiClient.httpPost unchanged, with the same null-on-failure result.
 */
package com.zc.molihealth.wxapi;

/**
 * 微信支付接口（旧版界面使用）
 */
public class WxPayApi {

    public static byte[] httpPost(String url, String entity) {
        return WxApiClient.httpPost(url, entity);
    }
}
