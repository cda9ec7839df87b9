/*
 * Declares the single request that sends an edited User's personal data to be saved.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.User;

/**
 * 个人资料更新的请求 (PersonalUpdateRequest)
 */
public interface PersonalUpdateApi {

	void updatePersonalData(User user);
}
