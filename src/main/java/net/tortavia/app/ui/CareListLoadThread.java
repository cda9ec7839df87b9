/*
 * Loads one page of a care column through CareNewsParams on its own thread and reports it in a
 * single message, with the caller's action in arg1 and the column's index in arg2.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import net.velsaro.app.api.Doc;

/**
 * 取一页关爱文章 (CareNewsParams) 交给 handler: obj 为文章 (出错时 what 为 -1), arg1 为 action (1 刷新, 2 下一页),
 * arg2 为栏目的序号
 */
class CareListLoadThread extends Thread {

	final CareList careList;
	final int action;
	final int page;
	final String className;
	private final Handler handler;

	CareListLoadThread(CareList careList, int action, int page, String className, Handler handler) {
		this.careList = careList;
		this.action = action;
		this.page = page;
		this.className = className;
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			List<Doc> docs = careList.appContext.loadRequestList(new CareNewsParams(this));
			msg.obj = docs;
			// Example: 10 articles give what 10, an empty page gives 0, and a null list gives -1,
			// the same as an exception.
			msg.what = docs == null ? -1 : docs.size();
		} catch (Exception e) {
			msg.what = -1;
		}
		msg.arg1 = action;
		// indexOf compares with equals and returns -1 when className is not in
		// careList.categories, so arg2 is then -1.
		msg.arg2 = java.util.Arrays.asList(careList.categories).indexOf(className);
		handler.sendMessage(msg);
	}
}
