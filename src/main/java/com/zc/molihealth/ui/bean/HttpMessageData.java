/*
 * Adds a payload of type T to the common response fields.
 */
package com.zc.molihealth.ui.bean;

/**
 * 数据为 T 的应答
 */
public class HttpMessageData<T> extends HttpRequestMessage {

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
