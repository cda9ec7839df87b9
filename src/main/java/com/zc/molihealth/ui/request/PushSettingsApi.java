/*
 * Declares requests for push settings, saving the push flag and circle news.
 */
package com.zc.molihealth.ui.request;

/**
 * 推送设置与圈子消息的请求 (PushSettingsRequest)
 */
public interface PushSettingsApi {
	void loadPushSettings();
	void savePushFlag(int flag);
	void loadCircleNews(String mem_mobile);
}
