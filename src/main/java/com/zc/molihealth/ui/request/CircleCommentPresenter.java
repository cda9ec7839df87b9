package com.zc.molihealth.ui.request;

/**
 * Callbacks for a comment list: count, a liked row, errors and clearing.
 */
public interface CircleCommentPresenter {
	/**
	 * 展示评论数量
	 * 
	 * @param count
	 */
	public void showCount(int count);

	/**
	 * 评论点赞
	 * 
	 * @param position
	 */
	public void onCommentLiked(int position);

	/**
	 * 显示异常信息
	 */
	public void showError(String error);
	
	/**
	 * 清空列表
	 */
	public void clearComments();
}
