// Stand-in for the WeChat SDK (com.tencent.mm.sdk): no WeChat is installed, so nothing is sent.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
