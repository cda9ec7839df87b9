/*
 * Third-party login entry for older screens. login passes the chosen platform to authorizeLogin.
 */
package net.tortavia.utility;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.molihealth.utils.ThirdPartyLogin;

/**
 * 旧版界面的第三方登录 (即 ThirdPartyLogin)
 */
public class ShareHelper extends ThirdPartyLogin {

	public ShareHelper(Activity activity) {
		super(activity);
	}

	public void login(SHARE_MEDIA platform) {
		authorizeLogin(platform);
	}
}
