/*
 * Handler that UpdateAppService passes to each Downloader; it keeps a reference to that service.
 */
package net.tortavia.app.service;

import android.os.Handler;
import android.os.Message;

public class UpdateHandler extends Handler {
	private final UpdateAppService service;

	public UpdateHandler(UpdateAppService s){
		service = s;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
