/*
 * Thread that loads one page of TijianTable records through appContext.loadRequestDoc with
 * FoodByIdParams and sends the document's list entry to the handler.
 */
package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import net.velsaro.app.api.Doc;

/**
 * 加载体检表的一页 (getfoodByID): 交给 handler 的是这一页的记录列表 (出错时为空列表)
 */
class LoadDocsThread extends Thread {
	final TijianTable activity;
	final int pageIndex;
	final int pageOffset;
	final Handler handler;

	LoadDocsThread(TijianTable activity, int pageIndex, int pageOffset, Handler handler) {
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.pageOffset = pageOffset;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Plain obtainMessage leaves what at 0; the handler gets only the list in obj.
		Message msg = handler.obtainMessage();
		try {
			msg.obj = activity.appContext.loadRequestDoc(new FoodByIdParams(this)).getList("list");
		} catch (Exception e) {
			// Any failure sends an empty list, so the handler always receives a list and sees a
			// failed page as one with no records.
			msg.obj = new ArrayList<Doc>();
		}
		handler.sendMessage(msg);
	}
}
