package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.UserBasicInfo;

/**
 * View for follow and fan changes, their errors, and a loading state.
 */
public interface UserFocusView {
	/**
	 * 取消关注
	 * 
	 * @param id
	 */
	void showUnfocus(String id);
	
	/**
	 * 用户粉了你
	 * 
	 * @param id
	 */
	void showFan(String id);
	
	/**
	 * 刷新关注结果
	 */
	void showFocusResult(UserBasicInfo info, int type, int position);
	
	/**
	 * 刷新关注错误
	 * @param e
	 */
	void showFocusError(String e);
	
	/**
	 * 正在加载
	 */
	void showLoading();
}
