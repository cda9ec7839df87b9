/*
 * Declares one call that reports an article by id, flag and text.
 */
package com.zc.molihealth.ui.request;

/**
 * 举报动态的请求 (ArticleReportModel)
 */
public interface ArticleReportApi {
	void tipArticle(String id, String tip_flag, String tip_content);
}
