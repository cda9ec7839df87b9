package com.zc.moli.lib.kjframe.utils;

/**
 * 程序配置(存储一些程序信息)
 * 
 */
public final class KJConfig {

    // 设置文件的名字
    public static final String SETTING_FILE = "kjframe_preference";
    // 是否只是连接Wifi
    public static final String ONLY_WIFI = "only_wifi";

    // 错误信息的接收器的action
    public static final String RECEIVER_ERROR = KJConfig.class.getName()
            + "org.kymjs.android.frame.error";
    // 无网络连接时广播的action
    public static final String RECEIVER_NOT_NET_WARN = KJConfig.class
            .getName() + "org.kymjs.android.frame.notnet";

    // 当前版本
    public static final double VERSION = 2.6;

}
