package com.zc.molihealth.ui.request;

/**
 * View for a comment section: loading state, count and single entries.
 */
public interface CommentView {
	/**
	 * 开始刷新
	 */
	void showLoading();
	
	/**
	 * 结束刷新
	 */
	void hideLoading();
	
	/**
	 * 刷新评论条数
	 */
	void showCommentCount(int count);
	
	/**
	 * 刷新评论列表
	 */
	void showComment(String commentType, String commentName, String commentContent, String commentTime);
}
