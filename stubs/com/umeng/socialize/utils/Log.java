// Stand-in for Umeng social share and sign-in (com.umeng.socialize, 6.x API): no platform is reached; its log helper, which writes to Android's log.
package com.umeng.socialize.utils;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
