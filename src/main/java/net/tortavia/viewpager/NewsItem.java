/*
 * Wraps one news JSON object and hands it back unchanged.
 */
package net.tortavia.viewpager;

import org.json.JSONObject;

/**
 * 一条资讯 (列表中的一个 JSON 对象)
 */
public class NewsItem {

	private final JSONObject json;

	public NewsItem(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}
}
