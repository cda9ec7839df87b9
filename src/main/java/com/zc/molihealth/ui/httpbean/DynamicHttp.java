/*
 * Holds article, content, reply, fan and followed-user ids as Strings, plus type, is_fans,
 * search_flag and flag as ints, on top of BaseUser's fields. Each field has a plain getter and
 * setter with no checks. Unset Strings stay null and unset ints stay 0, so a caller cannot tell an
 * explicit 0 from a value that was never set.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

/**
 * 圈子请求
 */
public class DynamicHttp extends BaseUser {

	private int type;
	private String article_id;
	private String content;
	private String fans_id;
	private String focus_userid;
	private int is_fans;
	private String reply_id;
	private int search_flag;
	private int flag;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFans_id() {
		return fans_id;
	}

	public void setFans_id(String fans_id) {
		this.fans_id = fans_id;
	}

	public String getFocus_userid() {
		return focus_userid;
	}

	public void setFocus_userid(String focus_userid) {
		this.focus_userid = focus_userid;
	}

	public int getIs_fans() {
		return is_fans;
	}

	public void setIs_fans(int is_fans) {
		this.is_fans = is_fans;
	}

	public String getReply_id() {
		return reply_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public int getSearch_flag() {
		return search_flag;
	}

	public void setSearch_flag(int search_flag) {
		this.search_flag = search_flag;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
