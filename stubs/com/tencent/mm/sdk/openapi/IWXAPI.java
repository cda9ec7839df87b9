// Stand-in for the WeChat SDK (com.tencent.mm.sdk): no WeChat is installed, so nothing is sent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
