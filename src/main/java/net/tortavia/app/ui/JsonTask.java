/*
 * Base worker: subclasses supply load(), and run() wraps its JSON or any thrown exception in one
 * Message sent to the handler given at construction.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * 在工作线程里发一个请求, 把回应 (或异常) 作为 Message.obj 交给界面的 Handler
 */
abstract class JsonTask implements Runnable {

	private final Handler handler;

	JsonTask(Handler handler) {
		this.handler = handler;
	}

	abstract JSONObject load() throws Exception;

	@Override
	public void run() {
		// what stays 0 here, so the handler must tell success from failure by the type of obj.
		Message msg = handler.obtainMessage();
		try {
			msg.obj = load();
		} catch (Exception e) {
			msg.obj = e;
		}
		handler.sendMessage(msg);
	}
}
