/*
 * Form parameters for the password-change request, read from the activity's profile uid and old
 * and confirmed passwords.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class PasswordRequestMap extends HashMap<String, Object> {

	PasswordRequestMap(EditMyProfile activity) {
		put("action", "setpwd");
		put("userid", activity.profileUser.getUid());
		put("oldPassword", activity.oldPassword);
		put("newPassword", activity.newPassword);
	}
}
