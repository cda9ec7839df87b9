// Stand-in for Umeng social share and sign-in (com.umeng.socialize, 6.x API): no platform is reached; the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
