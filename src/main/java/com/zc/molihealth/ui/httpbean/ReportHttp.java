/*
 * Holds an article id, a handling type and report text beside the inherited BaseUser fields. All
 * three are Strings that stay null until their setters run, and nothing checks their content.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

public class ReportHttp extends BaseUser {
	//文章id
	private String article_id;
	//处理类型
	private   String  tip_flag;
	//举报内容
	private String tip_content;

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getTip_flag() {
		return tip_flag;
	}

	public void setTip_flag(String tip_flag) {
		this.tip_flag = tip_flag;
	}

	public String getTip_content() {
		return tip_content;
	}

	public void setTip_content(String tip_content) {
		this.tip_content = tip_content;
	}
}
