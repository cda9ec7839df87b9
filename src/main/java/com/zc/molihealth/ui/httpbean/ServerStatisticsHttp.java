/*
 * Adds one int id, which is 0 until set, to BaseUser's fields.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

/**
 * 服务点击统计
 */
public class ServerStatisticsHttp extends BaseUser {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
