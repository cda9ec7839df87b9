/*
 * Fills the mobile order parameter map with the phone number and user id read from the fragment of
 * the given MobileOrderThread.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

/***************************************************************************
 ***************************** 向服务器端请求参数 ****************************
 ***************************************************************************/

class MobileOrderParams extends HashMap<String, Object> {
	final MobileOrderThread thread;

	MobileOrderParams(MobileOrderThread mobileOrderThread) {
		super();
		this.thread = mobileOrderThread;
		put("action", "mobileOrder");
		// The number is whatever the fragment's mobile field holds at the moment the thread builds
		// this map.
		put("usermobile", thread.fragment.mobile);
		put("userid", thread.fragment.appContext.getUserId());
	}
}
