// Stand-in for Umeng social share and sign-in (com.umeng.socialize, 6.x API): no platform is reached; platform keys are only kept.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String[]> configs = new HashMap<String, String[]>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        configs.put("SINA", new String[]{appKey, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put("QQ", new String[]{appId, appKey});
    }
}
