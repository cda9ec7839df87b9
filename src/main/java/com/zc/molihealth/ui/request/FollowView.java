package com.zc.molihealth.ui.request;

/**
 * View that shows a loading state, then the followed user's name and id.
 */
public interface FollowView {
	/**
	 * 加载中
	 */
	void showLoading();
	
	/**
	 * 加载结束
	 * 
	 * @param focusName
	 * @param focusId
	 */
	void showFollow(String focusName, String focusId);
}
