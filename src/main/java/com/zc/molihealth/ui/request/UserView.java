package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.User;

/**
 * View that receives the current User.
 */
public interface UserView {

	void showUser(User user);
}
