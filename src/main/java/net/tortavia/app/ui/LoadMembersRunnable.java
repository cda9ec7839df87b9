/*
 * Worker that posts GetMemberListParams to URL_FRIENDSTER and sends the JSON reply to SterMember's
 * handler under what equal to pages.
 */
package net.tortavia.app.ui;

import android.os.Message;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;

/**
 * 加载圈子成员的第 pages 页, 结果交给 SterMember 的 handler
 */
class LoadMembersRunnable implements Runnable {
	final SterMember member;
	final int pages;
	final boolean autoCreate;

	LoadMembersRunnable(SterMember member, int pages, boolean autoCreate) {
		this.member = member;
		this.pages = pages;
		this.autoCreate = autoCreate;
	}

	@Override
	public void run() {
		// what carries the page number so the handler can match the reply to its page.
		Message msg = member.handler.obtainMessage(pages);
		try {
			msg.obj = ApiClient.postForJSON(member.appContext, ApiClient.URL_FRIENDSTER, new GetMemberListParams(this), null);
		} catch (AppException e) {
			// On AppException what becomes -1 and obj holds the exception.
			msg.what = -1;
			msg.obj = e;
		}
		member.handler.sendMessage(msg);
	}
}
