package com.zc.moli.lib.kjframe.http;

/**
 * KJHttp 的配置: cacheTime 缓存有效秒数, useDelayCache 请求失败时改用已过期的缓存, TIMEOUT 连接与读取超时(毫秒)
 */
public class HttpConfig {
    public int cacheTime = 300;
    public boolean useDelayCache = false;
    public int TIMEOUT = 8000;
}
