// Stand-in for the WeChat SDK (com.tencent.mm.sdk): no WeChat is installed, so nothing is sent.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
