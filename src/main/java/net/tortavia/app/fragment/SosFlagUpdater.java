/*
 * Runs on its own thread and posts an updateSOSFlag request whose parameters come from
 * SosFlagParams, which reads this thread's address and voiceTime. The JSON response goes to the
 * fragment's handler as message what 3, or null if the request throws.
 */
package net.tortavia.app.fragment;

import android.os.Message;

import net.velsaro.app.api.ApiClient;

/**
 * 把当前的 SOS 标为已处理, 带上解析出的地址与录音时长 (SosFlagParams); 回应交给 handler (what 3)
 */
class SosFlagUpdater extends Thread {

	final SosHealthPosition fragment;
	final String address;
	final String voiceTime;

	SosFlagUpdater(SosHealthPosition fragment, String address, String voiceTime) {
		this.fragment = fragment;
		this.address = address;
		this.voiceTime = voiceTime;
	}

	@Override
	public void run() {
		// The message is taken before the request, so it is sent whether the post succeeds or
		// fails.
		Message msg = fragment.handler.obtainMessage(3);
		try {
			msg.obj = ApiClient.post(fragment.appContext, SosInfoFetcher.URL_SOS, new SosFlagParams(this)).getObject();
		} catch (Exception e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}
