/*
 * Adds device_id and channel strings to what BaseUser carries; neither is checked, so both stay
 * null until set.
 */
package com.zc.molihealth.ui.bean;

/**
 * 启动统计
 */
public class StatisticsInfo extends BaseUser {

	private String device_id;
	private String channel;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
