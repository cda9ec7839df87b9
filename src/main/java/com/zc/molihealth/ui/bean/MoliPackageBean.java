/*
 * Describes one product with an int id and name, info and content strings, reached only through
 * getters and setters; it is Serializable.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliPackageBean implements Serializable {

	/**
	 * A primitive int, so an unset id reads as 0 rather than null and cannot be told apart from a
	 * real id of 0.
	 */
	private int product_id;
	private String product_name;
	private String product_info;
	private String product_content;

	public int getProduct_id() {
		return product_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_info() {
		return product_info;
	}

	public void setProduct_info(String product_info) {
		this.product_info = product_info;
	}

	public String getProduct_content() {
		return product_content;
	}

	public void setProduct_content(String product_content) {
		this.product_content = product_content;
	}
}
