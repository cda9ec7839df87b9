/*
 * Holds one home-page banner item. parse fills it from JSON, and optString gives an empty string
 * for any missing key, so the getters never return null after parse.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;

/**
 * 首页轮播的一项: 图片、标题与点开的页面
 */
public class AdBanner {

	private String imageUrl;
	private String title;
	private String url;

	public static AdBanner parse(JSONObject json) {
		AdBanner banner = new AdBanner();
		banner.imageUrl = json.optString("image");
		banner.title = json.optString("title");
		banner.url = json.optString("url");
		return banner;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
