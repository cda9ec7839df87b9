/*
 * Holds one product's int id, name and image string with plain accessors; it is Serializable and
 * does not extend HttpRequestMessage, so it carries no base fields.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliVerifyOrderItemBean implements Serializable {

	private int product_id;
	private String product_name;
	private String image;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
