/*
 * Common response fields shared by the typed subclasses, with code kept as text.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 服务器应答：code 为 0 成功，message 为提示
 */
public class HttpRequestMessage implements Serializable {

	/**
	 * A String, so success checks must compare text, for example "0".equals(code).
	 */
	private String code;
	private String message;
	private int pagesize;
	private String random;
	/**
	 * Integer rather than int, so it is null when absent, and unboxing it then throws
	 * NullPointerException.
	 */
	private Integer flag;
	private String url;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
