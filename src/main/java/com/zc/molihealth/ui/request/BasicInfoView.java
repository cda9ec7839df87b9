package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.UserBasicInfo;

/**
 * View that receives a user's basic info with a flag and a list position.
 */
public interface BasicInfoView {
	/**
	 * 刷新个人信息
	 */
	void showBasicInfo(UserBasicInfo info, int flag, int position);
}
