/*
 * Bundles title, text, url and imageUrl strings into one Serializable object, so all four can be
 * stored or passed as a single value.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareModel implements Serializable {

	private String title;
	private String text;
	private String url;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
