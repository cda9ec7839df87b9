/*
 * Loads care articles with CareIndexParams and sends the list to handler as what 0. If loading
 * throws, an empty list is sent instead, so to the receiver a failure looks the same as a page
 * with no articles.
 */
package net.tortavia.app.ui;

import android.os.Handler;

import java.util.ArrayList;

import net.velsaro.app.api.Doc;

/**
 * 加载关爱文章的一页 (getcareindex, 参数见 CareIndexParams); 文章列表交给 handler (出错时为空列表)
 */
class CareIndexTask implements Runnable {
	final Guanai guanai;
	final Handler handler;
	final int page;

	CareIndexTask(Guanai guanai, Handler handler, int page) {
		this.guanai = guanai;
		this.handler = handler;
		this.page = page;
	}

	@Override
	public void run() {
		Object docs;
		try {
			docs = guanai.app.loadRequestList(new CareIndexParams(this));
		} catch (Exception e) {
			docs = new ArrayList<Doc>();
		}
		handler.obtainMessage(0, docs).sendToTarget();
	}
}
