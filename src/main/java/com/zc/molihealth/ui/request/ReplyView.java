package com.zc.molihealth.ui.request;

/**
 * View that shows one reply by its type, name and content.
 */
public interface ReplyView {
	/**
	 * 刷新评论列表
	 */
	void showReply(String type, String name, String content);
}
