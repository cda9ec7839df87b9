/*
 * Declares a statistics report taking device and channel, plus address initialisation.
 */
package com.zc.molihealth.ui.request;

/**
 * 启动统计与地址表的请求 (AppStartupRequest)
 */
public interface AppStartupApi {
	void reportStatistics(String device_id, String channel);
	void initAddress();
}
