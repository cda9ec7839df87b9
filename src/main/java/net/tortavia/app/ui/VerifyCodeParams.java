/*
 * Verification-code request map with the getverify action, opt 1 and the mobile number held by
 * VerifyCodeThread.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class VerifyCodeParams extends HashMap<String, Object>
{
	final VerifyCodeThread task;

	VerifyCodeParams(VerifyCodeThread task)
	{
		this.task = task;
		put("action", "getverify");
		put("opt", 1);
		put("mobile", task.mobile);
	}
}
