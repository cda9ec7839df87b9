/*
 * Sends Log.i calls only while a static debug flag is on; it stays off until openDebutLog(true) is
 * called, and debug always logs under the tag "debug".
 */
package com.zc.moli.lib.kjframe.utils;

import android.util.Log;

/**
 * 应用程序的Log管理; 调试日志默认关闭, openDebutLog(true) 打开
 */
public final class KJLoger {
    private static boolean isDebug = false;

    public static void openDebutLog(boolean enable) {
        isDebug = enable;
    }

    public static void debug(String msg) {
        if (isDebug) Log.i("debug", msg);
    }

    public static void log(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }
}
