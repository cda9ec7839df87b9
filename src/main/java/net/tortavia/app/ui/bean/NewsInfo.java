/*
 * Holds one health news item for both the list and the detail screen. parse and parseJson fill the
 * same fields; every field except content is null when its key is missing.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;

/**
 * 一条健康资讯 (列表与详情共用)
 */
public class NewsInfo {

	private String newsId;
	private String title;
	private String summary;
	private String content;
	private String source;
	private String time;
	private String url;
	private String imageUrl;

	/** 从资讯的 JSON 读出 (缺少的字段为 null) */
	public void parse(JSONObject json) {
		newsId = json.optString("id", null);
		title = json.optString("title", null);
		summary = json.optString("summary", null);
		// Only content defaults to an empty string, and getContent also maps null to "", so the
		// body text is never null.
		content = json.optString("content", "");
		source = json.optString("source", null);
		time = json.optString("addtime", null);
		url = json.optString("url", null);
		imageUrl = json.optString("image", null);
	}

	/**
	 * Alias of parse for callers that use this name.
	 */
	public void parseJson(JSONObject json) {
		parse(json);
	}

	public String getNewsId() {
		return newsId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getContent() {
		return content == null ? "" : content;
	}

	public String getSource() {
		return source;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
