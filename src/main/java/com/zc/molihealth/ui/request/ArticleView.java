package com.zc.molihealth.ui.request;

/**
 * View for an article: loading state, like count and errors.
 */
public interface ArticleView {
	/**
	 * 开始刷新
	 */
	void showLoading();
	
	/**
	 * Receives the current number of likes.
	 */
	void showLikeCount(int count);
	
	/**
	 * 错误情况
	 */
	void showArticleError(String e);
}
